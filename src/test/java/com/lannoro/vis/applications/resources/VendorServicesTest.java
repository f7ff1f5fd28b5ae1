/*
 * Robolectric tests that call the vendor web services against a VendorServer stub, which setUp
 * starts and tearDown stops for every test. The device id from EagDevice.getUniqueID is the key
 * into the stub's registered and devices maps. The tests cover the preload service's registration,
 * device-info syncing through SetDeviceInfo, syncing while the server is down, id creation with no
 * phone id, and the failure callbacks of KSoap2Utility. Background results are awaited with
 * 10-second limits; toasts are only checked after the main looper has been idled.
 */
package com.lannoro.vis.applications.resources;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.lannoro.stubs.VendorServer;
import com.lannoro.vis.applications.resources.service.PreloadService;
import com.lannoro.vis.applications.resources.utils.KSoap2Utility;
import com.lannoro.vis.applications.resources.utils.NetCallback;
import com.lannoro.vis.applications.resources.utils.PackagerInfo;
import com.lannoro.vis.applications.resources.utils.SetDeviceInfo;
import com.lannoro.vis.applications.resources.utils.ShopDevice;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.entity.AutoDeviceEty;
import com.lannoro.vis.utils.DeviceInfoPreferences;
import com.lannoro.vis.utils.EagDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

/** The vendor web services (API over Webservice and the ksoap2 stand-in) against VendorServer. */
@RunWith(RobolectricTestRunner.class)
public class VendorServicesTest {
    private VendorServer vendor;
    private Application app;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        vendor = VendorServer.start();
        app = RuntimeEnvironment.getApplication();
        // Read once before each test so the assertions use the same id that the code under test
        // sends.
        deviceId = EagDevice.getUniqueID(app);
    }

    @After
    public void tearDown() {
        vendor.stop();
    }

    @Test
    public void preloadServiceRegistersTheDevice() throws Exception {
        Intent intent = new Intent(app, PreloadService.class).putExtra("byValue", "preload");
        // startCommand(0, 1) delivers the intent, with its "byValue" extra, as start id 1 with no
        // flags.
        Robolectric.buildService(PreloadService.class, intent).create().startCommand(0, 1);

        // Polls until a toast exists, failing after 10 s; the toast is posted to the main looper,
        // which only runs here when idled, with 20 ms sleeps in between.
        for (long end = System.currentTimeMillis() + 10_000; ShadowToast.getTextOfLatestToast() == null; Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.uniqueIdentifier_code), ShadowToast.getTextOfLatestToast());
        JsonObject record = vendor.registered.get(deviceId);
        // The registered uuid must equal the first line of the program.properties asset.
        assertEquals(new Scanner(app.getAssets().open("program.properties")).nextLine(), record.get("uuid").getAsString());
        // deviceInfo is one text of tab-separated rows, each ending in "<br>"; only the model row
        // is checked.
        assertTrue(record.get("deviceInfo").getAsString().contains("MODEL \t获取手机的型号 \t" + Build.MODEL + "<br>"));
        assertEquals(PackagerInfo.getVersionName(app), record.get("versionName").getAsString());
    }

    @Test
    public void unknownDeviceGetsANicknameThenReadsAliasAndImage() throws Exception {
        // the stand-in answers 8071: a random nickname is set there and saved here
        sync();
        // After the first sync, the saved device carries this id and an alias of "Car " plus one
        // to three digits, and the stub's record holds that same alias.
        AutoDeviceEty saved = DeviceInfoPreferences.getInstance(app).getVehicleDevices();
        assertEquals(deviceId, saved.getId());
        assertTrue(saved.getAlias(), saved.getAlias().matches("Car \\d{1,3}"));
        assertEquals(saved.getAlias(), vendor.devices.get(deviceId).get("alias").getAsString());

        // once known, alias and image come from the stand-in
        vendor.devices.get(deviceId).addProperty("alias", "Blue van");
        vendor.devices.get(deviceId).addProperty("imageUrl", "http://img.vendor.example/deviceimg/van.png");
        sync();
        saved = DeviceInfoPreferences.getInstance(app).getVehicleDevices();
        assertEquals("Blue van", saved.getAlias());
        assertEquals("http://img.vendor.example/deviceimg/van.png", saved.getImageUrl());
    }

    @Test
    public void unreachableServerStillReportsASavedDevice() throws Exception {
        AutoDeviceEty known = new AutoDeviceEty();
        known.setId(deviceId);
        known.setAlias("Offline car");
        DeviceInfoPreferences.getInstance(app).saveVehicleDevices(known);
        // The server is stopped after a device was saved; sync must still call back within the
        // limit and leave the saved alias as it was.
        vendor.stop();

        sync();
        assertEquals("Offline car", DeviceInfoPreferences.getInstance(app).getVehicleDevices().getAlias());
    }

    @Test
    public void aDeviceWithNoImeiOrMacGetsAnIdOfItsOwn() {
        // no id kept yet, and the phone service answers no device id
        new File(app.getFilesDir(), "aray/cache/devices/.DEVICES").delete();
        // An empty stored id, together with the deleted id file, leaves no id to reuse.
        SpUtil.putString(app, "SP_DEVICES_ID", "");
        // With the permission granted, the phone service is asked for a device id, and under
        // Robolectric it answers none.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The new id must not be the hash of the text "null", which is what a missing id turned
        // into a string would give.
        assertNotEquals(ShopDevice.getMD5("null", false), EagDevice.getUniqueID(app));
    }

    @Test
    public void ksoapCallsFailBackAndLeaveTheNextCallFree() throws Exception {
        // on one worker: a call the stand-in refuses (no deviceId), then one to a closed port
        CountDownLatch failed = new CountDownLatch(2);
        NetCallback callback = new NetCallback() {
            public void onSucceed(String result) {
            }

            public void onFailure(int code, String message) {
                failed.countDown();
            }
        };
        // Both calls run in turn on one thread, so the second starts only after the first has
        // returned; the daemon flag keeps a hung call from holding the JVM open.
        Thread worker = new Thread(() -> {
            new KSoap2Utility().doTransaction("http://services.vendor.example:9090/uc/UserCenter", "getCommQrcodeUrl", new HashMap<>(), callback);
            new KSoap2Utility().doTransaction("http://127.0.0.1:9/uc/UserCenter", "getCommQrcodeUrl", new HashMap<>(), callback);
        });
        worker.setDaemon(true);
        worker.start();
        assertTrue("both calls failed back", failed.await(10, SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the latest toast carries the message of the call that the stub refused.
        assertEquals("deviceId is required", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs one device-info sync and waits up to 10 s for its callback, which counts down the
     * latch.
     */
    private static void sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        SetDeviceInfo.setDeviceInfo(done::countDown);
        assertTrue("setDeviceInfo called back", done.await(10, SECONDS));
    }
}
