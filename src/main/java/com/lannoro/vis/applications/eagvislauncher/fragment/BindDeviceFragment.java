/*
 * Shows a dialog with a QR code for binding this device. onCreateView inflates the layout and
 * registers it as a global layout listener. A background thread then fetches the device unique id
 * and the push client id, sets fetched, and posts a requestLayout to fire another layout pass.
 * onGlobalLayout ignores every pass until fetched is true. After that it toasts for each empty
 * value and draws the code, sized to the image view's measured height.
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

import com.lannoro.vis.applications.resources.utils.EncodingUtils;
import com.lannoro.vis.applications.tizi.R;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagDevice;
import com.igexin.sdk.PushManager;

/**
 * - summary :绑定设备
 */
public class BindDeviceFragment extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener{
    /**
     * These are volatile and written before fetched, so once the UI thread reads fetched as true
     * it also sees both values.
     */
    volatile String uniqueIdentifier = "";
    volatile String cid = "";
    // set by the thread below once both are fetched; a layout before that builds no code
    volatile boolean fetched;
    ImageView ivTdc;
    TextView ivDescribe;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_set_scan, container, false);
        // The listener is never removed, so each global layout after the fetch draws the code
        // again.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ivTdc = (ImageView) layout.findViewById(R.id.iv_tdc);
        ivDescribe = (TextView) layout.findViewById(R.id.tv_describe);
        ivDescribe.setText(getString(R.string.scan_bind_equ));
        new Thread(new Runnable() {
            @Override
            public void run() {
                uniqueIdentifier = EagDevice.getUniqueID(EagvisApplication.getInstance());
                cid = PushManager.getInstance().getClientid(EagvisApplication.getInstance());
                fetched = true;
                // lay out again so that onGlobalLayout builds the code from the fetched values
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        layout.requestLayout();
                    }
                });
            }
        }).start();

        return layout;
    }

    @Override
    public void onGlobalLayout() {
        if (!fetched) {
            return;
        }
        if (TextUtils.isEmpty(uniqueIdentifier)) {

            EagvisApplication.getInstance().EagToast(getString(R.string.eagvisip_info_failed), Toast.LENGTH_SHORT);

        }
        if (TextUtils.isEmpty(cid)) {
            EagvisApplication.getInstance().EagToast("CID为空，请联网后重试", Toast.LENGTH_SHORT);

        }
        // Empty values still go into the code; iccid is always empty, and the EAGVIS key always
        // holds "mac". Example: {"iccid":"","mac":"<id>","cid":"<cid>","EAGVIS":"mac"}.
        String qrContent = "{\"iccid\":\"" + "" + "\","
                + "\"mac\":\"" + uniqueIdentifier + "\","
                + "\"cid\":\"" + cid + "\","
                + "\"EAGVIS\":\"" + "mac" + "\"}";
        // Width and height are both the view's measured height, giving a square code with the logo
        // bitmap passed to EncodingUtils.
        int height = ivTdc.getMeasuredHeight();
        Bitmap qrcode = EncodingUtils.createQRCode(qrContent, height, height,
                BitmapFactory.decodeResource(getResources(), com.lannoro.vis.applications.single.R.drawable.lannoro_logo_2020));
        ivTdc.setVisibility(View.VISIBLE);
        ivTdc.setImageBitmap(qrcode);
    }
}
