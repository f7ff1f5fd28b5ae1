/*
 * Enlarges the touchable area of a view by giving its parent a TouchDelegate whose rectangle is
 * the view's hit rectangle pushed out by the given amounts on each side.
 */
package com.lannoro.vis.applications.resources.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * 扩大控件的点击区域（通过父控件的 TouchDelegate）
 */
public class TouchDelegateUtil {

    public static void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left, final int right) {
        final View parent = (View) view.getParent();
        // Posting defers the measurement until the parent's queue runs after layout, when
        // getHitRect returns real bounds; a parent holds only one delegate, so this replaces any
        // earlier one.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}
