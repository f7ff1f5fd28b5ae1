/*
 * Shows a dialog with a QR code that carries this device's unique identifier. onCreateView
 * inflates the view, registers the fragment as a global layout listener and starts a thread that
 * fetches the identifier, then posts a layout request to the view. onGlobalLayout does nothing
 * until the fetch is done. After that it builds the code on every layout pass, sized to the image
 * view's measured height, from the two volatile fields the thread writes.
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

import com.lannoro.vis.applications.resources.utils.QrCodeUtil;
import com.lannoro.vis.applications.tizi.R;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagDevice;

public class ScanActivationFragment extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    ImageView ivTdc;
    TextView ivDescribe;
    /**
     * Read on the UI thread after fetched is set; the thread writes this field before fetched, so
     * a layout that sees fetched as true also sees the fetched id.
     */
    volatile String uniqueIdentifier = "";
    // set by the thread below once the id is fetched; a layout before that builds no code
    volatile boolean fetched;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_set_scan, container, false);
        v.getViewTreeObserver().addOnGlobalLayoutListener(this);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ivTdc = (ImageView) v.findViewById(R.id.iv_tdc);
        ivDescribe = (TextView) v.findViewById(R.id.tv_describe);
        ivDescribe.setText(getString(R.string.scan_connect_uniqueIdentifier));

        new Thread(new Runnable() {
            @Override
            public void run() {
                uniqueIdentifier = EagDevice.getUniqueID(EagvisApplication.getInstance());
                fetched = true;
                // lay out again so that onGlobalLayout builds the code from the fetched id
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        v.requestLayout();
                    }
                });
            }
        }).start();
        return v;
    }

    @Override
    public void onGlobalLayout() {
        if (!fetched) {
            return;
        }
        // An empty id only adds a toast; the code is still built, with an empty uniqueIdentifier
        // value in the JSON.
        if(TextUtils.isEmpty(uniqueIdentifier)) {
            EagvisApplication.EagToast(getString(R.string.eagvisip_info_failed), Toast.LENGTH_SHORT);
        }

        // Builds a JSON payload, so an id abc gives
        // {"uniqueIdentifier":"abc","EAGVIS":"uniqueIdentifier"}, and uses the view's measured
        // height as the code size with the logo drawn in.
        Bitmap qrcode = QrCodeUtil.createQRCodeWithLogo("{\"uniqueIdentifier\":\"" + uniqueIdentifier + "\",\"EAGVIS\":\"uniqueIdentifier\"}",
                ivTdc.getMeasuredHeight(),
                BitmapFactory.decodeResource(getResources(),
                        com.lannoro.vis.applications.single.R.drawable.lannoro_logo_2020));

        ivTdc.setVisibility(View.VISIBLE);
        ivTdc.setImageBitmap(qrcode);
    }
}
