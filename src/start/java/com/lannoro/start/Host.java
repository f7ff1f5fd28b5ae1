package com.lannoro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lannoro.vis.applications.resources.service.MqCommunicationService;
import com.lannoro.vis.services.applicationservice.ApplicationService;
import com.lannoro.vis.services.communicationservice.CommunicationService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the device and its system give the program, set up on Robolectric as a head unit has them:
 * a Wi-Fi address on loopback (so the LAN scans stay on this machine), a place, its network's sticky
 * broadcast, and the services the program binds made and bound as BIND_AUTO_CREATE makes them, and
 * those it starts created in turn.
 */
public class Host {
    /** The system's reverse geocoder of a head unit in Shanghai. */
    @Implements(Geocoder.class)
    public static class ShanghaiGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("上海市");
            address.setAddressLine(0, "上海市黄浦区人民大道");
            return Collections.singletonList(address);
        }
    }

    private static final Map<String, Service> running = new HashMap<>();

    /** Sets up the system of a new application: the services made for an earlier one are gone with it. */
    public static void prepare(Application app) {
        running.clear();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(java.net.InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // the system names its networks (the settings' Wi-Fi switch reads the name); Robolectric's have none
        for (NetworkInfo network : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        announceNetwork(app);
        bindable(app, CommunicationService.class, new Intent());
        bindable(app, ApplicationService.class, new Intent());
        bindable(app, MqCommunicationService.class, new Intent());
    }

    /** The system's sticky broadcast of its active network: a receiver registered for it later gets it at once. */
    public static void announceNetwork(Application app) {
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo()));
    }

    /** Makes the service and answers binds to it (an explicit intent, as the program binds) with its binder. */
    static void bindable(Application app, Class<? extends Service> type, Intent intent) {
        ComponentName name = new ComponentName(app, type);
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent.setComponent(name));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, controller.get().onBind(intent));
        running.put(type.getName(), controller.create().get());
    }

    /** Creates each service the program has started since the last call and hands it its start intent. */
    public static void followServices(Application app) {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                create(type, started).onStartCommand(started, 0, 1);
            } catch (Exception e) {
                System.out.println("=== service not started: " + started + ": " + e);
            }
        }
    }

    private static Service create(Class<? extends Service> type, Intent intent) {
        Service service = running.get(type.getName());
        if (service == null) {
            service = Robolectric.buildService(type, intent).create().get();
            running.put(type.getName(), service);
        }
        return service;
    }
}
