/*
 * Text-only pull-to-refresh header whose label RefreshLayout switches between the pull, release
 * and refreshing states.
 */
package com.lannoro.vis.applications.resources.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.lannoro.vis.applications.resources.R;

/**
 * RefreshLayout 的下拉头：下拉刷新 / 释放立即刷新 / 正在刷新
 */
public class QQRefreshHeader extends TextView {

    public QQRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Minimum height of 60 dp, converted to pixels with the screen density.
        setMinHeight((int) (60 * getResources().getDisplayMetrics().density));
        setText(R.string.refresh_pull);
    }

    /** Pulled far enough that letting go refreshes, or not yet. */
    void onPull(boolean release) {
        setText(release ? R.string.refresh_release : R.string.refresh_pull);
    }

    /**
     * Called by RefreshLayout once a refresh starts; the label stays until the next onPull.
     */
    void onRefreshing() {
        setText(R.string.refresh_doing);
    }
}
