/*
 * Checks that LocationInfo turns the device's last known GPS fix into a city and a forecast and
 * shows them in the views it is given. The BeijingGeocoder shadow, registered through @Config,
 * answers every reverse-geocoding call with one Beijing address. FileServer runs for the length of
 * the test. The test grants the location permissions, sets the fix, builds LocationInfo with three
 * text views, an icon and a callback, then polls the main looper until the callback reports.
 */
package com.lannoro.vis.applications.eagvislauncher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.stubs.FileServer;
import com.lannoro.vis.applications.tizi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Weather on the home screen: the device's place (system location, reverse geocoded) picks the city, the weather stand-in its forecast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationWeatherTest.BeijingGeocoder.class)
public class LocationWeatherTest {

    /** The reverse geocoder of a device in Beijing. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("北京市");
            address.setAddressLine(0, "北京市东城区东长安街");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void showsTheForecastOfTheDevicesCity() throws Exception {
        FileServer web = FileServer.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Both location permissions are granted before LocationInfo is created.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(39.9087);
            here.setLongitude(116.3975);
            here.setTime(System.currentTimeMillis());
            // The fix is placed on the GPS provider, with the current time as its timestamp.
            shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            TextView temperature = new TextView(activity), type = new TextView(activity), city = new TextView(activity);
            ImageView icon = new ImageView(activity);
            // A one-element array gives the callback lambda a slot it can write while the variable
            // itself stays effectively final.
            final String[] reported = new String[1];

            // The callback joins the city, temperature and weather text with spaces and ignores
            // the image id.
            LocationInfo info = new LocationInfo(activity, temperature, icon, type, city, (cityName, temp, text, imageId) -> reported[0] = cityName + " " + temp + " " + text);
            // Polls for up to ten seconds, idling the main looper every 20 ms so posted results
            // are delivered. If nothing arrives, reported[0] stays null and the first assertion
            // fails.
            for (long end = System.currentTimeMillis() + 10000; reported[0] == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals("北京市 28℃~16℃ 晴", reported[0]);
            assertEquals("北京市", city.getText().toString());
            assertEquals("28℃~16℃", temperature.getText().toString());
            assertEquals(R.mipmap.ic_skin0_page_weather_sunny, shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals("北京市东城区东长安街", info.getAddress());
            assertTrue(Math.abs(info.getLatitude() - 39.9087) < 1e-6);
        } finally {
            // Stopped in finally so the server is shut down even when an assertion fails.
            web.stop();
        }
    }
}
