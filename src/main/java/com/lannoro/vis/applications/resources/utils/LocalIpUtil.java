/*
 * Finds this device's LAN IPv4 address. When Wi-Fi is connected it uses the connection's address;
 * otherwise it takes the first non-loopback IPv4 address on an up wlan, ap or swlan interface.
 */
package com.lannoro.vis.applications.resources.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机在局域网中的 IPv4 地址：连接 WiFi 时为 WiFi 地址，开热点时为热点网卡（wlan/ap）的地址
 */
public class LocalIpUtil {

    /** 取不到时为 "" */
    public static String getIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // An address of 0 means no Wi-Fi connection, so the method falls through to scanning
        // interfaces.
        if (ip != 0) {
            // The int holds the address lowest byte first, so 0x0F02A8C0 gives 192.168.2.15.
            return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
        }
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = networkInterface.getName();
                if (!networkInterface.isUp() || !(name.startsWith("wlan") || name.startsWith("ap") || name.startsWith("swlan"))) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Errors while listing interfaces are logged and lead to the empty string.
            e.printStackTrace();
        }
        return "";
    }
}
