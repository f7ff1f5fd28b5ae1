/*
 * Foreground service that controls how the vehicle unit links to phones: through its hotspot or
 * through Wi-Fi Direct. onCreate reads COMMUNICATION_MODE from the package preferences and starts
 * peer discovery unless the mode is AP_HOTSPOT. It then registers receivers for system Wi-Fi and
 * hotspot state, for permission-guarded setting commands and for the "monitor" action, and starts
 * ApCommunication. Setting commands switch between hotspot, direct and plain Wi-Fi. They share the
 * isNeedOpenDirect flag with the Wi-Fi state receiver, so direct mode resumes once Wi-Fi comes up.
 * Each time Wi-Fi or the hotspot turns on, the wlan0 MAC is read and cached.
 */
package com.lannoro.vis.services.apcontrolservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.lannoro.vis.applications.resources.service.ForegroundService;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.services.apcontrolservice.direct.WifiDirectManager;
import com.lannoro.vis.services.apcontrolservice.general.Common;
import com.lannoro.vis.services.apcontrolservice.general.FileUtils;
import com.lannoro.vis.utils.EagLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class ApControlService extends ForegroundService {
    private static final String TAG = "ApControlService";
    private static final String SETTING_AP_PERMISSION = "com.lannoro.vis.services.apcontrolservice.permission.SETTING_AP";

    private YxSettingReceiver receiveYxSettings;//广播接受

    private WifiDirectManager myWifiDirectManager;//车机WIFI直连管理类

    private LinkReceiver linkReceiver;//连接管理广播
    private WifiEnableReceiver wifiEnableReceiver;//wifi 状态广播
    /**
     * Written by setting commands and read by WifiEnableReceiver: while it is true, an
     * enabled-Wi-Fi event starts peer discovery one second later.
     */
    private boolean isNeedOpenDirect = false;//是否打开直连

    @Override
    public void onCreate() {
        super.onCreate();
        EagvisApplication.EagToast(getString(R.string.hot_service),Toast.LENGTH_SHORT);
        // The manager is created before the mode check because openDirect does nothing while it is
        // null.
        myWifiDirectManager = new WifiDirectManager(this);
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // A missing key counts as AP_HOTSPOT, so a first start stays in hotspot mode. Any other
        // stored value, such as WIFI_DIRECT, starts peer discovery at once.
        String communicationMode = sp.getString("COMMUNICATION_MODE", "AP_HOTSPOT");
        if (!communicationMode.equals("AP_HOTSPOT")) {
            openDirect(true);
        }

        IntentFilter intentFilter = new IntentFilter();
        // All four actions reach WifiEnableReceiver, but it only acts on WIFI_STATE_CHANGED and
        // WIFI_AP_STATE_CHANGED.
        intentFilter.addAction("android.net.wifi.RSSI_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        wifiEnableReceiver = new WifiEnableReceiver();
        registerReceiver(wifiEnableReceiver, intentFilter);

        //广播接收器,用于接收设置广播切换连接，只收持有 SETTING_AP 权限（同签名）的应用发来的广播
        IntentFilter intentFilterw = new IntentFilter();
        intentFilterw.addAction("com.eaxin.terminal.apcontroller.SETTING_AP");
        receiveYxSettings = new YxSettingReceiver();
        registerReceiver(receiveYxSettings, intentFilterw, SETTING_AP_PERMISSION, null);

        IntentFilter monitor = new IntentFilter("monitor");
        linkReceiver = new LinkReceiver();
        registerReceiver(linkReceiver, monitor);

        // Sets up ApCommunication's static gates object, so requests sent through it have a
        // channel while the service runs.
        ApCommunication.startMonitor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    //是否打开wifi直连
    private void openDirect(boolean openOrclose) {
        // 直连管理类未初始化时不做处理
        if (myWifiDirectManager == null) {
            return;
        }
        // true starts peer discovery and false stops it, both through WifiDirectManager.
        if (openOrclose) {
            myWifiDirectManager.discoverPeers();
        } else {
            myWifiDirectManager.stopPeerDiscovery();
        }
    }

    //车机当前连接状体
    private int networkState() {
        // Maps the active network to 0 when there is none, it is unavailable, or it is another
        // type; 1 for mobile; 2 for Wi-Fi. For example, an active Ethernet link falls to the
        // default branch and gives 0.
        ConnectivityManager connectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {//无网络连接
            return 0;
        } else {
            // NetworkInfo不为null开始判断是网络类型
            int netType = activeNetInfo.getType();
            switch (netType) {
                case ConnectivityManager.TYPE_MOBILE:
                    return 1; //"mobile"
                case ConnectivityManager.TYPE_WIFI:
                    return 2;//"wifi";
                default:
                    return 0;//其它类型网络连接
            }
        }
    }

    //关闭车机服务时进行服务的资源释放
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The direct manager is released first. Then each of the three receivers registered in
        // onCreate is unregistered, so none outlives the service.
        if (myWifiDirectManager != null) {
            myWifiDirectManager.release();
        }
        unregisterReceiver(wifiEnableReceiver);
        unregisterReceiver(receiveYxSettings);
        unregisterReceiver(linkReceiver);
    }

    /**
     * Stores the MAC in two places. One is the package preferences under mac_address, the key
     * ApHandler.getLocalSSID checks when naming the hotspot. The other is a file named address
     * under EAGVIS/Cache on external storage. Null or empty input stores nothing, which covers a
     * failed getMac.
     */
    private void saveMac(String mac) {
        if (TextUtils.isEmpty(mac))
            return;
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("mac_address", mac);
        editor.apply();
        editor.commit();

        String s = Environment.getExternalStorageDirectory().getAbsolutePath();
        s = s + "/EAGVIS/Cache/";
        File file = new File(s);
        //路径不存在直接创建
        if (!file.exists()) {
            // mkdirs also creates any missing parent directories.
            file.mkdirs();
        }
        File file2 = new File(file.getPath(), "address");
        if (!file2.exists()){
            try {
                file2.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 打开文件输出流
        FileOutputStream fos = null;
        try {
            // Opening the stream without append truncates the file, so it only ever holds the
            // latest MAC, written with no newline.
            fos = new FileOutputStream(file2);
            fos.write(mac.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs cat on the wlan0 address file in a child process and returns the first line of its
     * output, trimmed. If reading throws or the output is empty, it returns null, and saveMac
     * ignores null.
     */
    public String getMac() {
        String str = "";
        String macSerial = null;
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Reads until a line arrives or readLine returns null at end of output; the first
            // non-null line ends the loop.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }

    /**
     * 关闭或者打开wifi
     *
     * @param yesOrNo true:打开，false：关闭
     */
    private void setWifiEnabled(boolean yesOrNo) {
        WifiManager wifiManager = getWifiManager();
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(yesOrNo);
            EagLog.e(TAG, "wifi 操作状态11：" + wifiManager.setWifiEnabled(yesOrNo));
        }
    }

    private WifiManager getWifiManager() {
        // The service comes from the application context rather than from this service.
        return (WifiManager) EagvisApplication.getInstance()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    //广播接收器,用于接收设置广播切换连接
    private class YxSettingReceiver extends BroadcastReceiver {
        private static final String TAG = "ApControlService";

        /**
         * Dispatches on the "data" extra. Every branch edits through the one editor, which is
         * saved at the end, so mode changes are persisted only after the branch has run. open_net,
         * close_net and unknown or missing values change nothing, but still save the empty edit.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            EagLog.e(TAG, "接收 Acme设置 广播:" + data);
            if ("open_ap".equals(data)) {
                ApHandler apHandler = new ApHandler(context.getApplicationContext());
                // ApHandler.enable retries on its own thread, so this call returns at once.
                apHandler.enable();
                // Clears the direct flag so a later Wi-Fi enabled event does not restart peer
                // discovery.
                isNeedOpenDirect = false;
                editor.putString("COMMUNICATION_MODE", "AP_HOTSPOT");
            } else if ("close_ap".equals(data)) {
                ApHandler apHandler = new ApHandler(context.getApplicationContext());
                apHandler.disable();
                // close_ap writes ap_state but leaves COMMUNICATION_MODE unchanged, so the next
                // onCreate still follows the last open_ap or open_direct choice.
                editor.putBoolean("ap_state", false);
            } else if ("open_direct".equals(data)) {
                // The flag is set before Wi-Fi may be switched on, so WifiEnableReceiver already
                // sees it when the enabled event arrives.
                isNeedOpenDirect = true;
                ApHandler apHandler = new ApHandler(context.getApplicationContext());
                apHandler.disable();
                // Runs on its own thread because onReceive runs on the main thread and this work
                // includes a one-second sleep.
                Thread ta = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // If Wi-Fi is already on, discovery starts here. Otherwise Wi-Fi is
                            // switched on and discovery is left to WifiEnableReceiver, which
                            // starts it on the enabled event because isNeedOpenDirect is true.
                            if (getWifiManager().isWifiEnabled()) {
                                openDirect(true);
                            } else {
                                EagLog.e(TAG, "wifi 尚未打开，打开 wifi 后，再打开直连");
                                setWifiEnabled(true);
                                sleep(1000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                ta.start();
                // onCreate treats WIFI_DIRECT like any value other than AP_HOTSPOT and starts
                // discovery on the next service start.
                editor.putString("COMMUNICATION_MODE", "WIFI_DIRECT");
            } else if ("close_direct".equals(data)) {
                isNeedOpenDirect = false;
                // Stops discovery but leaves COMMUNICATION_MODE as stored.
                openDirect(false);
            } else if ("open_wifi".equals(data)) {
                ApHandler apHandler = new ApHandler(context.getApplicationContext());
                // The hotspot is switched off before Wi-Fi is enabled. isNeedOpenDirect is left as
                // it is, so a pending direct request resumes when Wi-Fi comes up.
                apHandler.disable();
                setWifiEnabled(true);
            } else if ("close_wifi".equals(data)) {
                ApHandler apHandler = new ApHandler(context.getApplicationContext());
                apHandler.disable();
                isNeedOpenDirect = false;
                setWifiEnabled(false);
            } else if ("open_net".equals(data)) {
            } else if ("close_net".equals(data)) {
            }

            editor.apply();
            editor.commit();
        }
    }

    /**
     * Handles two system broadcasts. When Wi-Fi is enabled, it resumes pending direct mode and
     * caches the MAC. When the hotspot opens it caches the MAC, and when the hotspot closes it
     * deletes the Common.LANNORO_PATH directory.
     */
    private class WifiEnableReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {//wifi
                // A missing extra yields 0 (WIFI_STATE_DISABLING), which matches neither branch
                // below.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {//连接
                    WifiManager wifiManager = (WifiManager) ApControlService.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                    if ( isNeedOpenDirect) {
                        EagLog.e(TAG, "wifi 开启成功，正在开启 wifi 直连");
                        Thread ta = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    // Discovery starts one second after the enabled event, not at
                                    // once.
                                    sleep(1000);
                                    openDirect(true);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        ta.start();
                    }
                    // Runs on every enabled event, whether or not direct mode is pending.
                    saveMac(getMac());
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    EagLog.e(TAG, "wifi state:WIFI已经 关闭");
                }
            }else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                int wifiApState = intent.getIntExtra("wifi_state", 0);
                if (wifiApState == WifiApManager.AP_STATE_OPEN_ED){
                    saveMac(getMac());
                    EagLog.e(TAG, "wifi state:热点 已经开启");
                }else if (wifiApState == WifiApManager.AP_STATE_CLOSE_ED){
                    EagLog.e(TAG, "wifi state:热点 已经关闭");
                    // Closing the hotspot deletes the whole Common.LANNORO_PATH directory.
                    FileUtils.deleteDirectory(new File(Common.LANNORO_PATH));
                }
            }
        }

    }
}
