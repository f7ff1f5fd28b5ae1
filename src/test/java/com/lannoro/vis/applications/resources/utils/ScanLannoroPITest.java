/*
 * Checks that ScanLannoroPI connects to port 20181 on each address it covers and writes this head
 * unit's saved device as JSON. One server socket accepts three connections. For each, the test
 * records the local address that was dialed and parses the body with JsonOwnUtil. It expects the
 * saved alias, a device id and a default image URL, and three distinct addresses.
 */
package com.lannoro.vis.applications.resources.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lannoro.vis.entity.AutoDeviceEty;
import com.lannoro.vis.utils.DeviceInfoPreferences;
import com.lannoro.vis.utils.JsonOwnUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

/** The LAN announce writes this head unit's device JSON to every listener in the range. */
@RunWith(RobolectricTestRunner.class)
public class ScanLannoroPITest {
    @Test
    public void announcesTheDeviceToEachAddressInTheRange() throws Exception {
        AutoDeviceEty saved = new AutoDeviceEty();
        saved.setAlias("Blue car");
        DeviceInfoPreferences.getInstance(RuntimeEnvironment.getApplication()).saveVehicleDevices(saved);
        try (ServerSocket phone = new ServerSocket(20181)) {
            // accept throws after 15 seconds without a caller, so a missing announce fails instead
            // of hanging.
            phone.setSoTimeout(15000);
            // run executes on this thread. The listener's backlog holds the three connections
            // until the loop below accepts them.
            new ScanLannoroPI(1, 3, "127.0.0", "127.0.0.1").run();
            Set<String> callers = new HashSet<>();
            for (int i = 0; i < 3; i++) {
                try (Socket s = phone.accept()) {
                    // The local address of an accepted socket is the address the caller dialed, so
                    // three distinct values mean three targets were reached.
                    callers.add(s.getLocalAddress().getHostAddress());
                    AutoDeviceEty device = JsonOwnUtil.toBeanFromJson(AutoDeviceEty.class, readAll(s.getInputStream()));
                    assertEquals("Blue car", device.getAlias());
                    assertNotNull(device.getId());
                    assertEquals("https://img.vendor.example/deviceimg/car_default_icon.png", device.getImageUrl());
                }
            }
            assertEquals(3, callers.size());
        }
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads until end of stream, so the body is complete only after the sender closes its
        // side.
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
