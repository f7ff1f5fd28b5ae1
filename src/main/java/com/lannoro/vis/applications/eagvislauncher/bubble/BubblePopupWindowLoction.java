/*
 * A transparent, wrap-content popup that drops down directly below its anchor. Unlike the side
 * bubble, it can be dismissed by touching outside it.
 */
package com.lannoro.vis.applications.eagvislauncher.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 定位信息气泡：显示在定位图标下方
 */
public class BubblePopupWindowLoction extends PopupWindow {

    public BubblePopupWindowLoction(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void setBubbleView(View view) {
        setContentView(view);
    }

    public void show(View anchor) {
        // With no offsets, the bubble's top-left corner lines up with the anchor's bottom-left
        // corner.
        showAsDropDown(anchor);
    }
}
