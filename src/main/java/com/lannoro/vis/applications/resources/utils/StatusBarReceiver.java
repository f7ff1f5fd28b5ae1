/*
 * Keeps a status bar view up to date: its Wi-Fi, hotspot, Bluetooth and mobile-signal icons and
 * its date and time texts. init registers this receiver for Wi-Fi, RSSI, Bluetooth, hotspot and
 * minute-tick broadcasts and adds a signal-strength listener. It then paints the date, time and
 * current Bluetooth state. release must follow to undo both registrations. Each broadcast
 * re-checks Wi-Fi connectivity before it handles its own action, and Bluetooth, signal and clock
 * changes are posted to the activity's UI thread.
 */
package com.lannoro.vis.applications.resources.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.vis.applications.resources.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


public class StatusBarReceiver extends BroadcastReceiver {
    /**
     * The hotspot state broadcast, registered by its raw action string.
     */
    private static final String ACTION_AP_CHANG_STATE="android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final String TAG = "StatusBarReceiver";
    /**
     * SignalStrength.getLevel gives 0 to 4, and update4GRssi uses that value directly as the
     * icon's drawable level.
     */
    private PhoneStateListener mPhoneListener = new PhoneStateListener(){
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            int signalStrgth = signalStrength.getLevel();
            update4GRssi(signalStrgth);
        }
    };
    private final Activity mActivity;

    private ImageView mImageViewBT;
    private ImageView mImageViewAP;
    private ImageView mImageViewWifi;
    private ImageView mImageView4G;
    private TextView mTextViewDate;
    private TextView mTextViewTime;

    private TelephonyManager telephonyManager ;


    /**
     * Only looks up views and the telephony service. Nothing is registered until init runs. The
     * date and time views are null-checked later; the other views are used without a check.
     */
    public StatusBarReceiver(Activity activity, View statBarView) {
        mActivity   = activity;
        mImageView4G = (ImageView)statBarView.findViewById(R.id.iv_main_sign);
        mImageViewWifi = (ImageView)statBarView.findViewById(R.id.iv_main_wifi);
        mImageViewBT = (ImageView)statBarView.findViewById(R.id.iv_main_bluetooth);
        mTextViewDate = (TextView)statBarView.findViewById(R.id.tv_main_time_year);
        mTextViewTime = (TextView)statBarView.findViewById(R.id.tv_main_time);
        mImageViewAP = (ImageView)statBarView.findViewById(R.id.iv_main_ap);
        telephonyManager= (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    }
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(ACTION_AP_CHANG_STATE);
        filter.addAction(Intent.ACTION_TIME_TICK);
        // This same instance is what release unregisters. Calling release without init makes
        // unregisterReceiver throw IllegalArgumentException.
        mActivity.registerReceiver(this, filter);

        telephonyManager.listen(mPhoneListener,  PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * The date, time and Bluetooth state are painted here because their broadcasts arrive only on
     * a change or at the next minute. Without this step they would stay stale until then.
     */
    public void init() {

        initReceiver();

        updateDateTimeView();

        initBluetoothState();


    }

    public void release() {
        mActivity.unregisterReceiver(this);
        // Listening with 0 stops the signal callbacks, which refer to this receiver's views.
        telephonyManager.listen(mPhoneListener,0);
    }

    private void runOnUiThread(Runnable action) {
        mActivity.runOnUiThread(action);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Runs on every broadcast, time ticks included, so the Wi-Fi icon is refreshed at least
        // once a minute.
        checkWifiState(context);


        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // Example: STATE_ON (12) minus 10 gives 2, so the icon shows. Turning on (11), turning
            // off (13) or a missing extra (0, giving -10) all hide it.
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            blueState-=10;
            // STATE_ON (12) after removing the STATE_OFF (10) offset
            boolean bopen = blueState==2;
            updateBluetoothState(bopen);
        }else if(ACTION_AP_CHANG_STATE.equals(action)){
            // Only the value 13 shows the hotspot icon. Any other value, including a missing extra
            // read as 0, hides it.
            int APType = intent.getIntExtra("wifi_state",0);
            if(APType==13){
                updateAPState(true);
            }else{
                updateAPState(false);
            }
        }
        else if (Intent.ACTION_TIME_TICK.equals(action)) {
            updateDateTimeView();
        }
    }

    private void updateWifiState(final boolean bopen) {

        if(bopen){
            mImageViewWifi.setVisibility(View.VISIBLE);
        }else{
            mImageViewWifi.setVisibility(View.GONE);
        }

    }

    private void updateWifiRssi() {
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager==null)
            return;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int rssi = wifiInfo.getRssi();
        int level = WifiManager.calculateSignalLevel(rssi, 5);
        mImageViewWifi.setImageLevel(level);
        mImageViewWifi.setVisibility(View.VISIBLE);
    }

    private void updateAPState(boolean APState) {
        if(APState){
            mImageViewAP.setVisibility(View.VISIBLE);
        }else{
            mImageViewAP.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the change to the UI thread so it works whichever thread calls it. It also resets the
     * Bluetooth drawable each time the icon is shown.
     */
    private void updateBluetoothState(final boolean bopen) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bopen){
                    mImageViewBT.setImageResource(R.drawable.ic_bluetooth_launcher);
                    mImageViewBT.setVisibility(View.VISIBLE);
                }else{
                    mImageViewBT.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Level 0 hides the icon. Levels 1 to 4 set the drawable level.
     */
    private void update4GRssi(final int signalLevel){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mImageView4G!=null && signalLevel != 0)
                {
                    mImageView4G.setImageLevel(signalLevel);
                }else{
                    mImageView4G.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Both texts are null-checked, so a layout without one of those views still works.
     */
    private void updateDateTimeView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTextViewDate != null)
                    mTextViewDate.setText(getDateString());
                if (mTextViewTime != null)
                    mTextViewTime.setText(getTimeString());
            }
        });
    }

    private String getDateString() {

        Date curDate = new Date(System.currentTimeMillis());

        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // calls. The output has a four-digit year and zero-padded month and day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

        return dateFormat.format(curDate);
    }



    private String getTimeString() {
        Date curDate = new Date(System.currentTimeMillis());

        // Uses a 24-hour clock. For example, 9:05 in the evening shows as "21:05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        return dateFormat.format(curDate);
    }

    /**
     * On a device with no Bluetooth adapter, the icon is left as the layout defines it.
     */
    private void initBluetoothState() {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            updateBluetoothState(bluetoothAdapter.isEnabled());
        }
    }

    public boolean isWifiConnect(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return  networkInfo != null && networkInfo.isConnected();
    }

    public void checkWifiState(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // No Wi-Fi network info (a device without Wi-Fi) reads as not connected.
        if(networkInfo != null && networkInfo.isConnected()){
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            // Maps the RSSI onto five levels, 0 to 4, which the Wi-Fi icon uses as its drawable
            // level.
            int wifiLevel = WifiManager.calculateSignalLevel(wifiinfo.getRssi(), 5);
            Log.i(TAG,"信号强度:"+wifiLevel);

            mImageViewWifi.setImageLevel(wifiLevel);
            mImageViewWifi.setVisibility(View.VISIBLE);
        }else{
            Log.i(TAG,"没有信号");
           mImageViewWifi.setVisibility(View.GONE);
        }
    }



}
