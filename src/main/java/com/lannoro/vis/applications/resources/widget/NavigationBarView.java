/*
 * Frame layout holding one centred text view for a page title; the text view is created in code,
 * not inflated.
 */
package com.lannoro.vis.applications.resources.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 页面顶部的标题栏
 */
public class NavigationBarView extends FrameLayout {
    private final TextView titleView;

    /**
     * Only the attribute-set constructor exists, so creating this view in code needs an
     * AttributeSet or null.
     */
    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        // setTextSize(float) uses scaled pixels, so 18 follows the user's font size setting.
        titleView.setTextSize(18);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }
}
