/*
 * Wraps the system WifiManager to read and switch the Wi-Fi hotspot and to read the device's MAC
 * address. Most hotspot calls look up WifiManager methods by name through reflection and invoke
 * them on the single manager held in mWifiManager. Failures are caught and turned into a default
 * result such as null, false or WIFI_AP_STATE_FAILED, or are only printed. The static
 * getLocalWifiAddress works without an instance and falls back to reading the wlan0 address file
 * when the connection info gives no usable MAC.
 */
package com.lannoro.vis.applications.eagvissettings.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WifiApManager {
    private final WifiManager mWifiManager;
    /**
     * Raw hotspot state numbers; subtracting 10 as getWifiApState does maps them onto
     * WIFI_AP_STATE ordinals, so 10 is DISABLING, 11 DISABLED, 12 ENABLING and 13 ENABLED.
     */
    public static final int AP_STATE_CLOSE_ED = 11;
    public static final int AP_STATE_CLOSE_ING = 10;
    public static final int AP_STATE_OPEN_ED = 13;
    public static final int AP_STATE_OPEN_ING = 12;
    /**
     * getLocalWifiAddress treats a MAC equal to this value like a missing one and replaces it with
     * the file read.
     */
    private static final String ERROR_MAC_DEF = "02:00:00:00:00:00";

    public WifiApManager(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 获取Mac地址
     * @return Mac地址
     */
    public String getWifiMacAddress() {
        // Null becomes an empty string; unlike getLocalWifiAddress, this method returns the
        // ERROR_MAC_DEF value unchanged.
        String mac = mWifiManager.getConnectionInfo().getMacAddress();
        if (mac == null) {
            return "";
        }
        return mac;
    }

    /**
     * 关闭WIFI热点
     */
    public void setWifiApEnable(boolean enable,String ssid,String password){
        Log.e("ContentValues","关闭热点");
            try {
                Method getConfiguration = mWifiManager.getClass().getMethod("getWifiApConfiguration");
                getConfiguration.setAccessible(true);
                WifiConfiguration config =  (WifiConfiguration)getConfiguration.invoke(mWifiManager);
                Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                method.invoke(mWifiManager, config, false);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
    }

    /**
     * 开启WIFI热点
     * <p>
     *
     * @param enabled 是否打开wifi热点
     * @param ssid    wifi热点名称
     * @return 是否开启成功
     */
    public boolean setWifiApEnabledNone(boolean enabled, String ssid) {
        Log.e("ContentValues","开启热点");
        if (enabled) {
            //wifi和热点不能同时打开，所以打开热点的时候需要关闭wifi
            mWifiManager.setWifiEnabled(false);
            try {
                WifiConfiguration apConfig = new WifiConfiguration();
                apConfig.SSID = ssid;
                apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                //通过反射调用设置热点
                Method method = mWifiManager.getClass().getMethod(
                        "setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
                //返回热点打开状态
                return (Boolean) method.invoke(mWifiManager, apConfig, enabled);
            } catch (Exception e) {
                Log.e("ContentValues", Log.getStackTraceString(e));
                return false;
            }
        } else {
            Log.d("ContentValues","关闭wifi热点");
            mWifiManager.setWifiEnabled(true);
            return false;
        }
    }

    /**
     * 获取wifi热点名称
     *
     * @return wifi热点名称
     */
    public String getWifiApSSID() {
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            WifiConfiguration wifiInfo = (WifiConfiguration) method.invoke(mWifiManager);
            return wifiInfo.SSID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取wifi热点密码
     *
     * @return wifi热点密码
     */
    public String getWifiApPassWord() {
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            WifiConfiguration wifiInfo = (WifiConfiguration) method.invoke(mWifiManager);
            return wifiInfo.preSharedKey;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将地址加入到黑名单
     *
     * @param bssid 折叠mac地址| 16进制
     * @return 是否操作成功
     */
    public boolean addToBlacklist(String bssid) {
        try {
            Method method = mWifiManager.getClass().getMethod("addToBlacklist", String.class);
            return (boolean) method.invoke(mWifiManager, bssid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 清除黑名单
     *
     * @return 是否操作成功
     */
    public boolean clearBlacklist() {
        try {
            Method method = mWifiManager.getClass().getMethod("clearBlacklist");
            return (boolean) method.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 创建wifi对象
     *
     * @param ssid  热点名称
     * @param password 热点密码
     */
    public WifiConfiguration createWifiConfig(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = ssid;
        config.hiddenSSID = true;
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

        config.status = WifiConfiguration.Status.ENABLED;

        config.preSharedKey = password;

        return config;
    }

    /**
     * 是否开启了wifi热点
     *
     * @return 是否开启了wifi热点
     */
    public boolean isWifiApEnabled() {
        // True only when the mapped state is ENABLED, for example for a raw value of 13 or 3; any
        // failure yields FAILED and therefore false.
        return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

    /**
     * 获取wifi热点的状态
     */
    public WIFI_AP_STATE getWifiApState() {
        try {
            Method method;
            method = mWifiManager.getClass().getMethod("getWifiApState");
            int state = (int) method.invoke(mWifiManager);
            // States above 10 are shifted down by 10 and then used as an enum ordinal. For
            // example, 13 becomes 3, which is WIFI_AP_STATE_ENABLED. Any exception, including an
            // ordinal outside the constants, yields WIFI_AP_STATE_FAILED.
            if (state > 10) {
                state = state - 10;
            }
            return WIFI_AP_STATE.class.getEnumConstants()[state];
        } catch (Exception e) {
            e.printStackTrace();
            return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }
    }

    /**
     * wifi热点的状态
     */
    public enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    /**
     * Gets its own WifiManager from the given context; the result is null when the fallback file
     * read also fails.
     */
    public static String getLocalWifiAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress =  wifiInfo.getMacAddress();
        if (macAddress == null || ERROR_MAC_DEF.equals(macAddress)) {
            macAddress = getFileMAC();
        }
        return macAddress;
    }

    /**
     * Runs cat on the wlan0 address file and returns the first line it yields, trimmed. It returns
     * null when there is no output or an IOException occurs.
     */
    private static String getFileMAC() {
        String Address = null;
        try {
            Process exec = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");

            InputStreamReader ir = new InputStreamReader(exec.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            // line starts out non-null, so the first pass reads. If readLine returned null, the
            // next pass sees that and returns, which ends the loop when the output has no lines.
            while (Address == null) {
                if (line == null) {
                    return Address;
                }
                line = input.readLine();
                if (line != null) {
                    Address = line.trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Address;
    }

}
