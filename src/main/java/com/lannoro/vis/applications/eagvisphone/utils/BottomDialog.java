/*
 * Bottom-anchored, full-width dialog that shows an incoming number and name and offers two
 * buttons. Subclasses supply btnAllow and btnRefuse. Each click handler calls its hook and then
 * dismisses, so every button press closes the dialog.
 */
package com.lannoro.vis.applications.eagvisphone.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannoro.vis.applications.eagvisphone.R;

/**
 * 来电提示（底部弹出）：号码、姓名，接听与拒接各由子类发出指令，之后关闭。
 */
public abstract class BottomDialog extends Dialog {
    private TextView numberTV;
    private TextView nameTV;

    public BottomDialog(Context context) {
        super(context);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_bottom_dialog);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full screen width, with the height wrapping the layout; the gravity above pins the
        // dialog to the bottom edge.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The views are looked up once here, so setNumber and setName work at any time after
        // construction.
        numberTV = (TextView) findViewById(R.id.tv_incoming_number);
        nameTV = (TextView) findViewById(R.id.tv_incoming_name);
        findViewById(R.id.btn_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hook runs before dismiss, so it executes while the dialog is still showing.
                btnAllow();
                dismiss();
            }
        });
        findViewById(R.id.btn_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRefuse();
                dismiss();
            }
        });
    }

    public abstract void btnAllow();

    public abstract void btnRefuse();

    public void setNumber(String number) {
        numberTV.setText(number);
    }

    public void setName(String name) {
        nameTV.setText(name);
    }
}
