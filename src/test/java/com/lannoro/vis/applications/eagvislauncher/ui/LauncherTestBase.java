package com.lannoro.vis.applications.eagvislauncher.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lannoro.start.Host;
import com.lannoro.stubs.FileServer;
import com.lannoro.stubs.OssServer;
import com.lannoro.stubs.VendorServer;
import com.lannoro.vis.applications.resources.utils.ConfigPreferences;
import com.lannoro.vis.applications.resources.utils.GetApps;
import com.lannoro.vis.applications.resources.utils.ScanLannoroPI;
import com.lannoro.vis.applications.resources.utils.SharedPreferencesHelper;
import com.lannoro.vis.utils.DeviceInfoPreferences;
import com.lannoro.vis.utils.SocketManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** The launcher from the program's start: the device side (Host), the stand-in servers, the home screen as Splash opens it. */
public abstract class LauncherTestBase {
    Application app;
    VendorServer vendor;
    FileServer files;
    OssServer oss;

    @Before
    public void startHost() throws Exception {
        // singletons that would keep another test's preferences
        ReflectionHelpers.setStaticField(ConfigPreferences.class, "configPreferences", null);
        ReflectionHelpers.setStaticField(SharedPreferencesHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(DeviceInfoPreferences.class, "deviceInfoPreferences", null);
        GetApps.appsMap = new HashMap<>();
        app = RuntimeEnvironment.getApplication();
        Host.prepare(app);
    }

    /** Starts the stand-ins a test needs (fixed ports: each is stopped after the test). */
    void serve(boolean vendorServer, boolean fileServer, boolean ossServer) throws Exception {
        if (vendorServer) vendor = VendorServer.start();
        if (fileServer) files = FileServer.start();
        if (ossServer) {
            oss = OssServer.start(OssServer.PORT, Paths.get("target/oss-launcher"));
            System.setProperty("oss.endpoint", "http://127.0.0.1:" + OssServer.PORT);
        }
    }

    @After
    public void stopServers() throws InterruptedException {
        // Host destroys no service: the communication service it made keeps the head unit's listening
        // port, and its LAN scan of 127.0.0.x would reach the next test's listeners
        SocketManager.getInstance().stopListen();
        for (long end = System.currentTimeMillis() + 20000; scanning() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        if (vendor != null) vendor.stop();
        if (files != null) files.stop();
        if (oss != null) oss.stop();
    }

    /** Whether a LAN scan (ScanLannoroPI) still runs. */
    public static boolean scanning() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(ScanLannoroPI.class.getName())));
    }

    /** The home screen as a later start opens it (Splash after the guide was accepted). */
    MainActivity home() throws InterruptedException {
        ConfigPreferences.getInstance(app).saveFirstLaunch("launch", false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        run(2000);
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    /** Lets the main looper and the services the program started run for a while. */
    void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Host.followServices(app);
        }
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The class name the next started activity names. */
    String started() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    /** Installs an app with a launcher activity <pkg>.Main labelled label. */
    void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }
}
