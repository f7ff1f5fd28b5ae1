/*
 * A transparent, wrap-content popup that places a bubble view to one side of an anchor and centres
 * it vertically on that anchor. setBubbleView must be called before show, because show measures
 * that view to work out where the popup goes.
 */
package com.lannoro.vis.applications.eagvislauncher.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 气泡提示：在锚点控件的左侧或右侧弹出（首次使用的引导）
 */
public class BubblePopupWindow extends PopupWindow {
    private View bubbleView;

    public BubblePopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
    }

    public void setBubbleView(View view) {
        bubbleView = view;
        setContentView(view);
    }

    /**
     * @param anchor  气泡指向的控件
     * @param gravity Gravity.LEFT 显示在控件左侧，其余显示在右侧
     * @param offset  与控件的水平间距
     */
    public void show(View anchor, int gravity, int offset) {
        // The popup has no size until it is shown, so the bubble is measured unconstrained to get
        // its natural width and height.
        bubbleView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = bubbleView.getMeasuredWidth();
        int height = bubbleView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x;
        if (gravity == Gravity.LEFT) {
            x = location[0] - width - offset;
        } else {
            x = location[0] + anchor.getWidth() + offset;
        }
        // Centres the bubble vertically on the anchor: an anchor at y=100 that is 60 high, with a
        // 40-high bubble, gives 100 + (60-40)/2 = 110.
        int y = location[1] + (anchor.getHeight() - height) / 2;
        // Both coordinates are clamped to 0, so a left-side bubble next to an anchor near the
        // screen edge stays on screen.
        showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(x, 0), Math.max(y, 0));
    }
}
