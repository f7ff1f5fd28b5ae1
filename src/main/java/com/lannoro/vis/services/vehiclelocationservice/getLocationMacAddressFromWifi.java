/*
 * Reads the MAC address from WifiManager's current connection info.
 */
package com.lannoro.vis.services.vehiclelocationservice;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * 从 WIFI 连接信息读取本机 mac 地址
 */
public class getLocationMacAddressFromWifi {
    public static String getMacFromWifi(Context context) {
        // The application context keeps the system service from being tied to a short-lived
        // component context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }
}
