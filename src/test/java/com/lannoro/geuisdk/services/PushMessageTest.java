/*
 * Checks two push payloads by running the app's IntentService once for each and reading the
 * activity it starts. An uninstall command must give an ACTION_DELETE intent whose data is the
 * named package. A place payload must give a baidumap URI that carries the coordinates and the
 * name, when a navigation app is saved in preferences.
 */
package com.lannoro.geuisdk.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.igexin.sdk.GTIntentService;
import com.lannoro.geuisdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Push messages as the Getui stand-in hands them to the app's IntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void uninstallPayloadOpensTheUninstallPrompt() {
        push("{\"EAGVIS\":\"send_uninstall\",\"packageName\":\"com.example.game\"}");
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, prompt.getAction());
        assertEquals("package:com.example.game", prompt.getDataString());
    }

    @Test
    public void placeStartsTheSavedNavigationApp() {
        // ShadowMediaPlayer needs media info registered for each data source it is given; this
        // registers the raw location voice resource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.location_voice),
                new ShadowMediaPlayer.MediaInfo());
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("EAGVIS_DEFAULT_NAVIGATION", "com.baidu.BaiduMap").commit();
        push("{\"name\":\"West Lake\",\"url\":\"\",\"latitude\":\"30.2431\",\"longitude\":\"120.1503\"}");
        Uri navigation = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("baidumap", navigation.getScheme());
        // The destination parameter joins latitude and longitude with a comma, then the place name
        // after "|name:".
        assertEquals("latlng:30.2431,120.1503|name:West Lake", navigation.getQueryParameter("destination"));
    }

    private void push(String payload) {
        // Every call builds a fresh service instance, with the payload under GTIntentService's
        // payload extra key.
        Robolectric.buildService(IntentService.class, new Intent(app, IntentService.class).putExtra(GTIntentService.EXTRA_PAYLOAD, payload))
                .create().startCommand(0, 1);
    }
}
