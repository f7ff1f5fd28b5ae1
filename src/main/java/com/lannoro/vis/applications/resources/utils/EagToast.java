/*
 * Shows a toast pinned to the bottom centre with no offset, instead of at the platform's default
 * position.
 */
package com.lannoro.vis.applications.resources.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示
 */
public class EagToast {

    /** 在底部显示提示 */
    public static void showToastBottom(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
