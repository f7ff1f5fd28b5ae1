/*
 * Dialog with no title bar that shows a given layout resource, or a default layout when the third
 * argument is 0, 1 or not a layout id.
 */
package com.lannoro.vis.applications.tizi.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.lannoro.vis.applications.tizi.R;

/**
 * 通用提示框：第三个参数是布局资源时显示该布局，否则（类型 0、1）显示默认提示布局
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, boolean cancelable, int layout, View.OnClickListener listener) {
        super(context);
        // Must come before setContentView; the platform throws when a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        int layoutId = R.layout.my_dialog;
        // Checking 0 and 1 first skips the resource lookup for those values; getResourceTypeName
        // throws Resources.NotFoundException for an id that does not exist.
        if (layout != 0 && layout != 1 && "layout".equals(context.getResources().getResourceTypeName(layout))) {
            layoutId = layout;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        if (listener != null) {
            // The listener is set on the root view, so a click anywhere on it that no child
            // consumes triggers it.
            view.setOnClickListener(listener);
        }
        setContentView(view);
    }
}
