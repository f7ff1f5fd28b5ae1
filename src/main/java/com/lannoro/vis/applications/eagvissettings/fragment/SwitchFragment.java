/*
 * Drives the hotspot and Wi-Fi toggles of a settings screen. A toggle change does not switch a
 * radio itself: it updates labels and broadcasts a command in the "data" extra. The resulting
 * state comes back through WifiEnableReceiver, which syncs the switches and labels to the system
 * Wi-Fi and hotspot broadcasts. The receivers live from onCreate to onDestroy, while the views and
 * wifiManager are set in onCreateView, so reflective hotspot queries made before then report
 * FAILED. The hotspot name shown is "Eagvis-" plus the last two characters of an identifier saved
 * whenever Wi-Fi or the hotspot comes up.
 */
package com.lannoro.vis.applications.eagvissettings.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoro.vis.applications.eagvissettings.R;
import com.lannoro.vis.applications.eagvissettings.utils.WifiApManager;
import com.lannoro.vis.applications.resources.base.BaseFragment;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.applications.resources.widget.SwitchButton;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagDevice;

import java.lang.reflect.Method;

public class SwitchFragment extends BaseFragment implements SwitchButton.OnCheckedChangeListener, View.OnClickListener {

    private SwitchButton switchAP;
    private SwitchButton switchWIFI;
    private WifiApManager wifiApManagerWx;
    private WifiEnableReceiver wifiEnableReceiver;
    private ApControlServiceReceiver apControlServiceReceiver;
    private WifiManager wifiManager;
    private TextView tvOpenWifi;
    private TextView tvApName;
    private LinearLayout llSelect;
    /**
     * Order matters: getWifiApState indexes these constants by the platform state number, so
     * DISABLING through FAILED must stay at positions 0 to 4.
     */
    private enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiApManagerWx = new WifiApManager(getContext());
        wifiEnableReceiver = new WifiEnableReceiver();
        IntentFilter filter = new IntentFilter();
        // Hotspot changes are matched by this literal action string in WifiEnableReceiver, while
        // Wi-Fi changes are matched by the WifiManager constant.
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        getContext().registerReceiver(wifiEnableReceiver, filter);
        //WiFi Direct
        apControlServiceReceiver = new ApControlServiceReceiver();
        IntentFilter apControlServiceFilter = new IntentFilter();
        apControlServiceFilter.addAction("com.lannoro.vis.services.apcontrolservice.DIRECT_STATE");
        getContext().registerReceiver(apControlServiceReceiver, apControlServiceFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = loadSDCardLayout(inflater, container, R.layout.fragment_set_switch);
        switchAP = (SwitchButton) view.findViewById(R.id.switch_ap);
        switchWIFI = (SwitchButton) view.findViewById(R.id.switch_wifi);
        switchAP.setOnCheckedChangeListener(this);
        switchWIFI.setOnCheckedChangeListener(this);
        tvApName = (TextView) view.findViewById(R.id.tv_ap_name);
        tvOpenWifi = (TextView) view.findViewById(R.id.tv_wifi);
        tvOpenWifi.setOnClickListener(this);
        llSelect = (LinearLayout) view.findViewById(R.id.ll_select);
        llSelect.setOnClickListener(this);
        wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The switch is first set from WifiApManager, and the checks below may then override it. A
        // connected Wi-Fi checks the Wi-Fi switch and hides the hotspot name. The reflective
        // hotspot check runs last, so if both hold, the hotspot name is shown and the Wi-Fi hint
        // is hidden.
        if (wifiApManagerWx.getWifiApState() == WifiApManager.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED) {
            switchAP.setChecked(true);
        }else {
            switchAP.setChecked(false);
        }

        if(isWiFiActive()) {
            switchWIFI.setChecked(true);
            setName("direct");
        }
        if(isWifiApEnabled()) {
            switchAP.setChecked(true);
            setName("ap");
            tvOpenWifi.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receivers that onCreate registered, once, as onCreate ran once. If one
        // is moved, the other must be moved with it so they stay paired. Between a view's
        // destruction and its recreation the receiver updates the old views; onCreateView reads
        // the state afresh.
        getContext().unregisterReceiver(wifiEnableReceiver);
        getContext().unregisterReceiver(apControlServiceReceiver);
    }

    @Override
    public void onClick(View v) {
        // A connected Wi-Fi takes priority and opens the system Wi-Fi settings; otherwise an
        // enabled hotspot opens the tethering screen; with neither, the click does nothing.
        if (isWiFiActive()) {
            Intent wifiIntent=new Intent();
            wifiIntent.setComponent(new ComponentName("com.android.settings","com.android.settings.Setting$WifiSettingsActivity"));
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (isWifiApEnabled()) {
            openAPUI();

        }

    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            int id = view.getId();
            // The hotspot switch sends the open or close command and persists its new checked
            // value as SWITCH_AP in app-wide preferences.
            if (id == R.id.switch_ap) {
                llSelect.setClickable(true);
                wifiHot(isChecked);
                SpUtil.putBoolean(EagvisApplication.getInstance(), "SWITCH_AP", isChecked);
            } else if (id == R.id.switch_wifi) {
                // Touching the Wi-Fi switch clears SWITCH_AP whenever WifiApManager does not
                // report the hotspot as enabled, whatever the new Wi-Fi value is.
                if(wifiApManagerWx.getWifiApState() != WifiApManager.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED){
                    SpUtil.putBoolean(EagvisApplication.getInstance(), "SWITCH_AP", false);
                }
                llSelect.setClickable(true);
                WIFISwitch(isChecked);
            }
    }

    /**
     * 判断wifi是否已连接
     */
    public boolean isWiFiActive() {
        ConnectivityManager mConnectivity = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivity != null) {
            NetworkInfo[] infos = mConnectivity.getAllNetworkInfo();

            if (infos != null) {
                for (NetworkInfo ni : infos) {
                    // Scans every network the system reports and returns true on the first one
                    // typed WIFI that is connected; a missing service or a null list gives false.
                    if (ni.getTypeName().equals("WIFI") && ni.isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @return true if Wifi Ap is enabled
     * 判断wifi热点是否开启
     */
    public boolean isWifiApEnabled() {
        return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

    /**
     * Calls WifiManager's getWifiApState through reflection. Values above 10 are shifted down, so
     * 13 becomes 3 (WIFI_AP_STATE_ENABLED) and 11 becomes 1 (DISABLED). Any exception yields
     * FAILED, including an index outside 0 to 4 after the shift or a null wifiManager.
     */
    private WIFI_AP_STATE getWifiApState() {
        int state;
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            state = (Integer) method.invoke(wifiManager);
            // 值大于10时减去10，对应枚举下标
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
     * 开关热点
     */
    private void wifiHot(boolean isCheck) {
        if (isCheck) {
            setName("ap");
            tvOpenWifi.setVisibility(View.GONE);
            // Opaque white marks the name as active; the partly transparent white on the off path
            // dims it while the hotspot closes.
            tvApName.setTextColor(Color.parseColor("#FFFFFFFF"));
            sendSettingBroadcast("open_ap");
        } else {
            tvApName.setTextColor(Color.parseColor("#55FFFFFF"));
            sendSettingBroadcast("close_ap");
        }

    }

    /**
     * 开关wifi
     */
    private void WIFISwitch(boolean isCheck) {
        // Turning Wi-Fi on hides the hotspot name and shows the Wi-Fi hint before the command goes
        // out; the receiver later replaces the hint text as the state moves.
        if (isCheck) {
            tvApName.setVisibility(View.GONE);
            tvOpenWifi.setVisibility(View.VISIBLE);
            sendSettingBroadcast("open_wifi");
        } else {
            tvOpenWifi.setVisibility(View.GONE);
            sendSettingBroadcast("close_wifi");
        }
    }

    /**
     * 发送广播
     */
    private void sendSettingBroadcast(String content) {
        // The commands sent from here are open_ap, close_ap, open_wifi and close_wifi. This only
        // sends; any state change reaches the screen through WifiEnableReceiver.
        Intent intent = new Intent();
        intent.setAction("com.eaxin.terminal.apcontroller.SETTING_AP");
        intent.putExtra("data", content);
        getContext().sendBroadcast(intent);
    }

    /**
     * 获取设备唯一标识
     */
    public String getMac(){
        return EagDevice.getUniqueID(EagvisApplication.getInstance());
    }

    /**
     * ssid存储
     */
    private void saveMac(String mac) {
        // An empty identifier returns early and leaves the stored value untouched.
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        // Stored in the package-named preferences under mac_address, the same key getLocalSSID
        // reads.
        SharedPreferences sp = getContext().getSharedPreferences(getContext().getPackageName(),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("mac_address", mac);
        editor.apply();
        editor.commit();
    }

    /**
     * 获取ssid
     */
    public String getLocalSSID() {
        SharedPreferences sp = getContext().getSharedPreferences(getContext().getPackageName(),Context.MODE_PRIVATE);
        // Returns "00" until saveMac has stored a value, so until then the hotspot name reads
        // Eagvis-00.
        return sp.getString("mac_address", "00");
    }

    /**
     * @param type ap: wifi热点名字
     */
    private void setName(String type) {
        // For "ap", the name uses the last two characters of the stored value, so "A1B2C3" gives
        // "Eagvis-C3"; any other type hides the name view.
        String ssid = getLocalSSID();
        if ("ap".equals(type)) {
            if (!TextUtils.isEmpty(ssid)) {
                String str = "Eagvis-" + ssid.substring(ssid.length() - 2, ssid.length());
                tvApName.setText(str);
                tvApName.setVisibility(View.VISIBLE);
            }
        } else {
            tvApName.setVisibility(View.GONE);
        }
    }

    /**
     * 跳转热点界面
     */

    private void openAPUI() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Names the system Settings tethering activity by an explicit component, and the NEW_TASK
        // flag launches it in its own task.
        intent.setComponent(new ComponentName("com.android.settings","com.android.settings.Settings$TetherSettingsActivity"));
        startActivity(intent);
    }

    class WifiEnableReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // The hint is cleared before the switch, so any state without a case leaves it
                // blank. A missing state extra defaults to DISABLING and shows the closing text.
                tvOpenWifi.setText("");
                //获取WiFi状态
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLING);
                switch (state) {
                    case WifiManager.WIFI_STATE_ENABLING://wifi正在开启
                        tvOpenWifi.setVisibility(View.VISIBLE);
                        tvOpenWifi.setText(R.string.opening_wifi);
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        // The device identifier is saved here so that a later setName("ap") can
                        // build the hotspot name from it.
                        saveMac(getMac());
                        switchWIFI.setChecked(true, false);
                        tvOpenWifi.setVisibility(View.VISIBLE);
                        tvOpenWifi.setText(R.string.choose_wifi);
                        llSelect.setClickable(true);
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        tvOpenWifi.setVisibility(View.VISIBLE);
                        tvOpenWifi.setText(R.string.wifi_close);
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        switchWIFI.setChecked(false, false);
                        tvOpenWifi.setVisibility(View.GONE);
                        llSelect.setClickable(true);
                        break;
                }
            } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                // 热点状态：10 关闭中，11 已关闭，12 开启中，13 已开启
                int state = intent.getIntExtra("wifi_state", 0);
                // The identifier is saved before setName reads it, so the name shown matches the
                // value just stored.
                if (state == WifiApManager.AP_STATE_OPEN_ED) {
                    saveMac(getMac());
                    setName("ap");
                    tvOpenWifi.setVisibility(View.GONE);
                    switchAP.setChecked(true, false);
                    llSelect.setClickable(true);
                } else if (state == WifiApManager.AP_STATE_CLOSE_ED) {
                    tvApName.setVisibility(View.GONE);
                    switchAP.setChecked(false, false);
                } else if (state == WifiApManager.AP_STATE_CLOSE_ING) {
                    tvApName.setText(R.string.closing_hotpoint);
                } else if (state == WifiApManager.AP_STATE_OPEN_ING) {
                    tvApName.setText(R.string.opening_hotpoint);
                }

            }
        }
    }

    private class ApControlServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing or empty state returns early; otherwise the value is compared against
            // success and failure.
            String state = intent.getStringExtra("direct_state");
            if (TextUtils.isEmpty(state)) {
                return;
            }
            switch (state) {
                case "success":
                    break;
                case "failure":
                    break;
                default:
                    break;
            }

        }
    }
}
