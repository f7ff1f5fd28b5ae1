/*
 * Shows a dialog with a QR code that carries this device's local IP address. The fragment listens
 * for global layouts on its own view. Each layout pass reads the address afresh through
 * getEagvisIp and redraws the code at the image view's measured height. The listener stays
 * registered, so the code is rebuilt on every layout of the view.
 */
package com.lannoro.vis.applications.eagvislauncher.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoro.vis.applications.resources.utils.LocalIpUtil;
import com.lannoro.vis.applications.resources.utils.QrCodeUtil;
import com.lannoro.vis.applications.tizi.R;
import com.lannoro.vis.car.EagvisApplication;

public class ScanConnectFragment extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    ImageView ivTdc;
    TextView ivDescribe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_set_scan, container, false);
        v.getViewTreeObserver().addOnGlobalLayoutListener(this);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ivTdc = (ImageView) v.findViewById(R.id.iv_tdc);
        ivDescribe = (TextView) v.findViewById(R.id.tv_describe);
        ivDescribe.setText(getString(R.string.scan_connect_eagvis));
        return v;
    }

    @Override
    public void onGlobalLayout() {
        String eagIp = getEagvisIp();
        // When no address is found, only a toast is added; the code is still built with an empty
        // eagvisIp.
        if(TextUtils.isEmpty(eagIp)) {
            EagvisApplication.EagToast(getString(R.string.eagvisip_info_failed), Toast.LENGTH_SHORT);
        }

        Bitmap qrcode = QrCodeUtil.createQRCodeWithLogo("{\"iccid\":\"\",\"eagvisIp\":\"" + eagIp + "\",\"EAGVIS\":\"eagvisip\"}",
                ivTdc.getMeasuredHeight(),
                BitmapFactory.decodeResource(getResources(),
                        com.lannoro.vis.applications.single.R.drawable.lannoro_logo_2020));

        ivTdc.setVisibility(View.VISIBLE);
        ivTdc.setImageBitmap(qrcode);
    }

    private String getEagvisIp() {
        return LocalIpUtil.getIPAddress(EagvisApplication.getInstance());
    }
}
