/*
 * Finds the device location once and turns it into a city whose weather is shown. The constructor
 * takes the newest last-known fix among the enabled providers, or else asks every enabled provider
 * for updates. The first fix to arrive stops all updates. onLocationChanged reverse-geocodes on a
 * worker thread, then on the UI thread shows the city and starts the weather query. The address
 * and coordinate getters return whatever that process has filled in so far.
 */
package com.lannoro.vis.applications.eagvislauncher.util;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.vis.utils.EagLog;

import java.util.List;
import java.util.Locale;

/**
 * 设备位置：取系统定位（最近一次的位置，没有则等第一次定位），反查所在城市，
 * 显示城市并按城市查询天气
 */
public class LocationInfo implements LocationListener {
    private final Activity activity;
    private final TextView temperature;
    private final ImageView weatherImg;
    private final TextView weatherType;
    private final TextView weatherCity;
    private final WeatherUtils.WeatherInfoBack weatherInfoBack;
    private LocationManager locationManager;
    /**
     * Stays empty until geocoding succeeds, and is written from the worker thread.
     */
    private String address = "";
    private double latitude;
    private double longitude;

    public LocationInfo(Activity activity, TextView temperature, ImageView weatherImg, TextView weatherType, TextView weatherCity, WeatherUtils.WeatherInfoBack weatherInfoBack) {
        this.activity = activity;
        this.temperature = temperature;
        this.weatherImg = weatherImg;
        this.weatherType = weatherType;
        this.weatherCity = weatherCity;
        this.weatherInfoBack = weatherInfoBack;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = null;
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                Location last = locationManager.getLastKnownLocation(provider);
                // Keeps the newest fix: between fixes taken at 1000 ms and 5000 ms, the one at
                // 5000 ms wins.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
            if (location != null) {
                // A cached fix goes through the same path as a live one; with no updates
                // registered, the removeUpdates call there does nothing.
                onLocationChanged(location);
            } else {
                for (String provider : providers) {
                    // Zero interval and zero distance ask for the earliest possible fix, and
                    // passing the main looper delivers the callbacks on the UI thread.
                    locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // Without location permission no location is obtained, so the city and the weather are
            // never filled in.
            EagLog.e("LocationInfo", "没有定位权限: " + e.getMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Removing all updates first makes this one-shot: later fixes from any provider are no
        // longer delivered.
        locationManager.removeUpdates(this);
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // 反查地址可能走网络，放在子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                String city = null;
                try {
                    List<Address> addresses = new Geocoder(activity, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address first = addresses.get(0);
                        // Falls back to the administrative area when the locality is missing.
                        city = first.getLocality() != null ? first.getLocality() : first.getAdminArea();
                        // Uses the first address line when at least one exists; otherwise it uses
                        // the city text.
                        address = first.getMaxAddressLineIndex() >= 0 ? first.getAddressLine(0) : String.valueOf(city);
                    }
                } catch (Exception e) {
                    EagLog.e("LocationInfo", "地址解析失败: " + e.getMessage());
                }
                // Without a city the views are left unchanged and no weather is fetched.
                if (city == null) {
                    return;
                }
                final String cityName = city;
                // Views may only be changed on the UI thread, and the weather call is started from
                // there as well.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        weatherCity.setText(cityName);
                        WeatherUtils.okgo(cityName, temperature, weatherImg, weatherType, weatherInfoBack);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
