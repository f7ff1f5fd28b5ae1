/*
 * Builds the status bar view and a StatusBarReceiver over it. Each system state is set through
 * Robolectric shadows or broadcasts, and after idling the main looper the test checks which icons
 * are shown. init reads the state already set: Bluetooth on, Wi-Fi connected, and today's date.
 * Later broadcasts switch the hotspot on and off, turn Bluetooth off and supply an empty signal
 * strength. A clock tick with no Wi-Fi info must then hide the Wi-Fi icon.
 */
package com.lannoro.vis.applications.resources.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lannoro.vis.applications.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The status bar follows the system's Wi-Fi, Bluetooth, signal, hotspot and clock. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarReceiverTest {
    @Test
    public void indicatorsFollowTheSystemState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View bar = LayoutInflater.from(activity).inflate(R.layout.view_status_bar, null);
        // Bluetooth and Wi-Fi are set before init so the first read finds them on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        StatusBarReceiver receiver = new StatusBarReceiver(activity, bar);
        receiver.init();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.iv_main_bluetooth).getVisibility());
        // The date text is compared with today formatted as year/month/day in the default locale.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date()),
                ((TextView) bar.findViewById(R.id.tv_main_time_year)).getText().toString());

        // A wifi_state of 13 is expected to show the hotspot icon, and 11 below to hide it.
        activity.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.iv_main_ap).getVisibility());
        // The Wi-Fi icon must stay visible after the hotspot event.
        assertEquals(View.VISIBLE, bar.findViewById(R.id.iv_main_wifi).getVisibility());

        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        activity.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11));
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setSignalStrength(Shadow.newInstanceOf(SignalStrength.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.findViewById(R.id.iv_main_bluetooth).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.iv_main_ap).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.iv_main_sign).getVisibility());

        // a device without Wi-Fi network info: the clock's tick reads Wi-Fi as off
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // The tick alone makes the receiver read Wi-Fi again. No connectivity broadcast is sent.
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.findViewById(R.id.iv_main_wifi).getVisibility());
        receiver.release();
    }
}
