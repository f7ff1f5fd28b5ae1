/*
 * Checks, under Robolectric with two shadows of its own, that the saved hotspot comes up and the
 * settings switches toggle hotspot and Wi-Fi against each other, that a phone marked online is
 * sent the device id, that GPS fixes reach VendorServer, that Wi-Fi Direct discovery retries and
 * lets go of its receivers, and that AP state and link lists read back. setUp wraps
 * ConnectivityManager's service in a proxy so tethering calls move SystemWifi's static AP state
 * and broadcast it, and each test reads that shared state. await, gpsFix and startServices push
 * the main looper's clock forward with short real sleeps so background threads can act. After each
 * test stopHub closes the socket listener and waits out the LAN scan.
 */
package com.lannoro.vis.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.gson.JsonObject;
import com.lannoro.start.Host;
import com.lannoro.stubs.VendorServer;
import com.lannoro.vis.applications.eagvislauncher.ui.LauncherTestBase;
import com.lannoro.vis.applications.eagvislauncher.ui.MainActivity;
import com.lannoro.vis.applications.eagvissettings.R;
import com.lannoro.vis.applications.eagvissettings.ui.SettingActivity;
import com.lannoro.vis.applications.resources.utils.ConfigPreferences;
import com.lannoro.vis.applications.resources.utils.Incubate;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.applications.resources.widget.SwitchButton;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.entity.ClientEntity;
import com.lannoro.vis.services.apcontrolservice.ApControlService;
import com.lannoro.vis.services.apcontrolservice.LinkDatabaseHelper;
import com.lannoro.vis.services.apcontrolservice.WifiApManager;
import com.lannoro.vis.services.apcontrolservice.general.LinkBean;
import com.lannoro.vis.services.communicationservice.CommunicationUtils;
import com.lannoro.vis.services.vehiclelocationservice.net.CommWSDLApprovePort;
import com.lannoro.vis.services.vehiclelocationservice.net.ValidFormField;
import com.lannoro.vis.utils.EagDevice;
import com.lannoro.vis.utils.SocketManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Hotspot and Wi-Fi switching, the greeting of a phone, the vehicle's position upload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HotspotAndLocationTest.SystemWifi.class, HotspotAndLocationTest.SystemP2p.class})
public class HotspotAndLocationTest {

    /** The system's side of Wi-Fi that Robolectric leaves out: the state broadcasts and the hidden getWifiApState. */
    @Implements(WifiManager.class)
    public static class SystemWifi extends ShadowWifiManager {
        /**
         * Static, so every WifiManager in the process reports one AP state; volatile so a write
         * from whichever thread calls the tethering proxy is seen by the test's polling in await.
         */
        static volatile int apState;

        /**
         * Hands back the static field unchanged; setUp resets it to 11 before each test, and only
         * setApState or a direct write changes it.
         */
        @Implementation
        protected int getWifiApState() {
            return apState;
        }

        /**
         * super keeps Robolectric's enabled flag, so isWifiEnabled agrees with the broadcast that
         * follows; the method reports success on every call.
         */
        @Implementation
        protected boolean setWifiEnabled(boolean enabled) {
            super.setWifiEnabled(enabled);
            // The code under test learns of the change only through this broadcast, since the
            // shadow alone sends none; the extra carries the platform's enabled or disabled
            // constant.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_STATE, enabled ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
            return true;
        }

        /**
         * Sets the field before broadcasting, so a receiver that calls getWifiApState while
         * handling the intent already reads the new value; the action and extra key are given as
         * literal strings.
         */
        static void setApState(int state) {
            apState = state;
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state));
        }
    }

    /** Peer discovery, which Robolectric leaves out: answers on the main looper, busy the first {@code busy} times. */
    @Implements(WifiP2pManager.class)
    public static class SystemP2p extends ShadowWifiP2pManager {
        /**
         * Failures still owed; static and not reset in setUp, so only a test that sets it sees
         * failures.
         */
        static int busy;

        /**
         * The listener is posted, not called, so it runs only when the test idles the main looper.
         * With busy at 1 the first call fails with BUSY (1 > 0, busy becomes 0) and the next
         * succeeds (0 > 0 is false, busy becomes -1).
         */
        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (busy-- > 0) listener.onFailure(WifiP2pManager.BUSY);
                else listener.onSuccess();
            });
        }
    }

    /** The connectivity service's tethering calls as WifiApManager reaches them by reflection (Robolectric has none). */
    public interface Tethering {
        /**
         * setUp's proxy lists this interface beside IConnectivityManager, so the proxy class also
         * carries these signatures for a reflective lookup; the handler matches calls by method
         * name alone.
         */
        void startTethering(int type, ResultReceiver receiver, boolean showUi);

        void stopTethering(int type);
    }

    // Robolectric's application for the current test, used for services, preferences and the
    // recorded broadcasts.
    private final Application app = RuntimeEnvironment.getApplication();
    // Set only by vehiclePositionIsUploaded; stays null otherwise, which stop() checks.
    private VendorServer vendor;

    @Before
    public void setUp() throws Exception {
        // A plain field write, not setApState, so no receiver sees a state change before the test
        // begins.
        SystemWifi.apState = 11;
        // The real service object is kept so every call other than tethering can be forwarded to
        // it unchanged.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Object service = ReflectionHelpers.getField(cm, "mService");
        // Class.forName loads the platform's hidden binder interface; setUp fails if it cannot be
        // found.
        ReflectionHelpers.setField(cm, "mService", Proxy.newProxyInstance(service.getClass().getClassLoader(),
                new Class<?>[]{Class.forName("android.net.IConnectivityManager"), Tethering.class}, (proxy, method, args) -> {
                    // startTethering moves the AP state to 13 and stopTethering to 11, each with
                    // the AP-state broadcast; both return null, while other calls return what the
                    // real service returns.
                    if (method.getName().equals("startTethering")) SystemWifi.setApState(13);
                    else if (method.getName().equals("stopTethering")) SystemWifi.setApState(11);
                    else return method.invoke(service, args);
                    return null;
                }));
        // Every media source gets a 500 ms duration and no preparation delay; without media info
        // Robolectric's player refuses a data source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Host.prepare(app);
    }

    @After
    public void stop() throws InterruptedException {
        // The vendor server stops before the hub, and only when this test started one.
        if (vendor != null) vendor.stop();
        stopHub();
    }

    /** Closes the hub's listener and lets its LAN scan (ScanLannoroPI) end, so neither reaches a later test. */
    static void stopHub() throws InterruptedException {
        // Static so ServiceScreensTest's tearDown can run the same cleanup; it polls the scan
        // every 200 ms of real time.
        SocketManager.getInstance().stopListen();
        while (LauncherTestBase.scanning()) {
            Thread.sleep(200);
        }
    }

    @Test
    public void savedHotspotOpensFromHomeAndSettingsSwitchesFollow() throws Exception {
        // The hotspot switch is saved as on before the home screen starts, so the services should
        // open the hotspot without a click.
        SpUtil.putBoolean(app, "SWITCH_AP", true);
        ConfigPreferences.getInstance(app).saveFirstLaunch("launch", false);
        // Started as the home screen, with ACTION_MAIN and CATEGORY_HOME, the way the system
        // starts a launcher.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        Host.followServices(app);
        // The host creates the started services only once the screen is up, which may be after the
        // home screen's 2 s timer: its recorded broadcast is handed on to them.
        await(() -> setting() != null);
        // Sends the recorded SETTING_AP intent again once the services exist; 13 can then be
        // reached only through the proxy's startTethering.
        app.sendBroadcast(setting());
        await(() -> SystemWifi.apState == 13);

        // The settings screen is built with a component from convertComponetName and a new-task
        // flag.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent()
                .setComponent(EagvisApplication.getInstance().convertComponetName("", SettingActivity.class.getName())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        SwitchButton ap = settings.findViewById(R.id.switch_ap), wifi = settings.findViewById(R.id.switch_wifi);
        assertTrue(ap.isChecked());
        // Turning Wi-Fi on must close the hotspot: await wants the hotspot switch off and the
        // Wi-Fi switch on, then the state must be 11 (stopTethering) and the shadow must report
        // Wi-Fi enabled.
        wifi.performClick();
        await(() -> !ap.isChecked() && wifi.isChecked());
        assertEquals(11, SystemWifi.apState);
        assertTrue(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        // Turning the hotspot on again must flip its switch and call startTethering, which sets
        // 13.
        ap.performClick();
        await(() -> ap.isChecked() && SystemWifi.apState == 13);
    }

    @Test
    public void phoneComingOnlineIsGreetedWithDeviceId() throws Exception {
        startServices();
        // A loopback server on a free port, with a backlog of one, plays the phone the hub
        // connects to.
        try (ServerSocket phone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ClientEntity client = new ClientEntity();
            client.setClientIp("127.0.0.1");
            client.setClientPort(phone.getLocalPort());
            // Marking the client online is what should make the hub connect and send the id
            // request; idling the main looper runs any work it posted.
            CommunicationUtils.updateSharedPreferences(client, true);
            shadowOf(Looper.getMainLooper()).idle();
            // accept waits at most 10 s for the hub's connection, then throws.
            phone.setSoTimeout(10000);
            try (Socket s = phone.accept()) {
                // readAll returns only at end of stream, so the hub must close its side after
                // sending.
                byte[] message = readAll(s.getInputStream());
                // The first 512 bytes hold the JSON header, trimmed of padding; the bytes after
                // them hold the body, here the device's unique id.
                JSONObject header = new JSONObject(new String(message, 0, 512, StandardCharsets.UTF_8).trim());
                assertEquals("get_client_uniqueidentifier", header.getString("command_text_"));
                assertEquals(EagDevice.getUniqueID(app), new String(message, 512, message.length - 512, StandardCharsets.UTF_8).trim());
            }
        }
    }

    @Test
    public void vehiclePositionIsUploaded() throws Exception {
        // The vendor server starts before the services, so the first upload has somewhere to go.
        vendor = VendorServer.start();
        startServices();
        // Up to 120 fixes, each about 500 ms of looper time and 100 ms of real sleep, stopping at
        // the first recorded position; if none arrives, get(0) throws.
        for (int i = 0; i < 120 && vendor.positions.isEmpty(); i++) gpsFix(app);
        JsonObject position = vendor.positions.get(0);
        // A tolerance of 1e-9 means the coordinates must arrive exactly as the fix gave them.
        assertEquals(48.8584, position.getAsJsonObject("json").get("latitude").getAsDouble(), 1e-9);
        assertEquals(2.2945, position.getAsJsonObject("json").get("longitude").getAsDouble(), 1e-9);
        assertEquals(EagDevice.getUniqueID(app), position.get("token").getAsString());
        // Calls the upload request directly with fixed fields and expects a respCode of "200" back
        // from the vendor server.
        String reply = CommWSDLApprovePort.getmInstance().RequestConfig("uploadAndUpdateJson", Arrays.asList(new ValidFormField("mac", "02:00:00:00:00:01"),
                new ValidFormField("type", 2), new ValidFormField("json", "{}"), new ValidFormField("token", "t")));
        assertEquals("200", new JSONObject(reply).getString("respCode"));
    }

    @Test
    public void directModeSavedStartsDiscoveryRetryingOnTheLooperAndLetsGoAtDestroy() {
        // Wi-Fi Direct is saved as the mode in the package-named preferences before the service is
        // created.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("COMMUNICATION_MODE", "WIFI_DIRECT").commit();
        // Receivers registered before the service exists, the baseline destroy must return to.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        // The first discovery call fails with BUSY, so success can come only from a retry.
        SystemP2p.busy = 1;
        ServiceController<ApControlService> service = Robolectric.buildService(ApControlService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // After the first idle the posted failure has run, yet no DIRECT_STATE broadcast has been
        // sent.
        assertNull(directState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second of looper time is enough for the retry to run and broadcast "success".
        assertEquals("success", directState());
        service.destroy();
        // Every receiver the service registered must be unregistered by destroy.
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void hotspotStateAndLinkListsReadAsStored() {
        // 10 must read back as WIFI_AP_STATE_DISABLING through WifiApManager's own mapping.
        SystemWifi.apState = 10;
        assertEquals(WifiApManager.WIFI_AP_STATE.WIFI_AP_STATE_DISABLING, new WifiApManager(app).getWifiApState());
        LinkDatabaseHelper links = new LinkDatabaseHelper(app);
        // The two rows differ in address, mac, name and their fourth argument (1 against 2);
        // queryWhite must return the first alone and queryBlack the second alone.
        links.insert(new LinkBean("192.168.43.2", "mac-a", "allowed", 1, 2));
        links.insert(new LinkBean("192.168.43.3", "mac-r", "refused", 2, 2));
        assertEquals("allowed", links.queryWhite().get(0).getUserName());
        assertEquals(1, links.queryWhite().size());
        assertEquals("refused", links.queryBlack().get(0).getUserName());
        assertEquals(1, links.queryBlack().size());
    }

    private String directState() {
        String state = null;
        // Scans all recorded broadcasts, so the last DIRECT_STATE wins; null when none was sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.lannoro.vis.services.apcontrolservice.DIRECT_STATE".equals(sent.getAction())) state = sent.getStringExtra("direct_state");
        }
        return state;
    }

    /** One GPS fix from the system, dated on the clock the test moves, then 500 ms of that clock: a place
     *  outside China, where AMap hands the system's fix on unshifted. */
    static void gpsFix(Application app) throws InterruptedException {
        // Static so ServiceScreensTest reuses it. The provider is enabled on every call, so a test
        // need not enable it first.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8584);
        fix.setLongitude(2.2945);
        fix.setAccuracy(5);
        // Wall time for getTime, and Robolectric's controlled clock for the elapsed-realtime
        // stamp, so the fix counts as current on both clocks.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        // Advancing the looper lets time-based location requests come due; the 100 ms real sleep
        // gives other threads time to act on the fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(100);
    }

    /** The services as the program starts them (Incubate), created by the host. */
    private void startServices() {
        // The two false flags are passed as the program passes them; followServices has the host
        // create the services started here, and idling runs what their creation posted.
        new Incubate().startEagvisService(app, false, false);
        Host.followServices(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent setting() {
        // The first SETTING_AP broadcast recorded, or null if none has been sent yet.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.eaxin.terminal.apcontroller.SETTING_AP".equals(sent.getAction())) return sent;
        }
        return null;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds, each of 100 ms of looper time and 50 ms of real sleep, so up to 10 s
        // of looper time; the final assertTrue makes a timeout fail the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream; with a 4096-byte buffer it never returns 0, so the
        // loop ends only when the sender closes.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
