package com.lannoro.vis.applications.eagvislauncher.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lannoro.vis.applications.tizi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

/** LAN connect dialog: a QR code a phone can read, carrying the head unit's address on the car's network. */
@RunWith(RobolectricTestRunner.class)
public class ScanConnectFragmentTest {

    @Test
    public void qrCodeCarriesTheLocalAddress() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(wifi.getConnectionInfo());

        ScanConnectFragment dialog = new ScanConnectFragment();
        dialog.show(activity.getSupportFragmentManager(), "scanConnectFragment");
        // Idling the main looper commits the pending show transaction. onGlobalLayout is then
        // called by hand, and the QR image is read right after it.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.onGlobalLayout();

        ImageView qr = dialog.getDialog().findViewById(R.id.iv_tdc);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Pixels are copied row by row with a stride equal to the width, the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The decoded text must match exactly, key order included, with eagvisIp taken from the
        // address set above.
        assertEquals("{\"iccid\":\"\",\"eagvisIp\":\"127.0.0.1\",\"EAGVIS\":\"eagvisip\"}", text);
    }
}
