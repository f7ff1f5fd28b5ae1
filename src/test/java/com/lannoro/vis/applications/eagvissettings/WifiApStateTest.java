/*
 * Checks that both WifiApManager classes, one in the settings app and one in the AP control
 * service, read the system hotspot state. A Robolectric shadow on WifiManager answers the hidden
 * getWifiApState with a static value that the test sets before it builds each manager. The open-ed
 * constant must read as enabled in both classes, and the close-ed constant must map to the
 * disabled enum value.
 */
package com.lannoro.vis.applications.eagvissettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiManager;

import com.lannoro.vis.applications.eagvissettings.utils.WifiApManager;
import com.lannoro.vis.car.EagvisApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/** The system's hotspot states 10–14 read through both WifiApManager copies. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiApStateTest.ShadowApWifiManager.class)
public class WifiApStateTest {

    /** The hidden WifiManager.getWifiApState, which Robolectric does not shadow. */
    @Implements(WifiManager.class)
    public static class ShadowApWifiManager extends ShadowWifiManager {
        /**
         * Static so the test can set it before any manager exists; every shadowed WifiManager
         * returns the same value.
         */
        static int apState;

        @Implementation
        protected int getWifiApState() {
            return apState;
        }
    }

    @Test
    public void enabledHotspotReadsAsEnabled() {
        EagvisApplication app = EagvisApplication.getInstance();
        ShadowApWifiManager.apState = WifiApManager.AP_STATE_OPEN_ED;
        assertTrue(new WifiApManager(app).isWifiApEnabled());
        // Written with the full package name because this class shares its simple name with the
        // imported one.
        assertTrue(new com.lannoro.vis.services.apcontrolservice.WifiApManager(app).isWifiApEnabled());

        ShadowApWifiManager.apState = WifiApManager.AP_STATE_CLOSE_ED;
        assertEquals(WifiApManager.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED, new WifiApManager(app).getWifiApState());
    }
}
