/*
 * Bundles the six views of one app cell. They are passed in once through the constructor and only
 * read afterwards, so code holding one object can reach every view of that cell. The fields have
 * no setters, so replacing a view means building a new object.
 */
package com.lannoro.vis.applications.eagvismarket.model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 应用列表一格里的控件：整格、图标、名称、版本、状态和下载进度条
 */
public class ViewObject {
    private LinearLayout linearLayoutLL;
    private ImageView imageIV;
    private TextView textTV;
    private TextView versionTV;
    private TextView updateTV;
    private ProgressBar progressBar;

    public ViewObject(LinearLayout linearLayoutLL, ImageView imageIV, TextView textTV, TextView versionTV, TextView updateTV, ProgressBar progressBar) {
        this.linearLayoutLL = linearLayoutLL;
        this.imageIV = imageIV;
        this.textTV = textTV;
        this.versionTV = versionTV;
        this.updateTV = updateTV;
        this.progressBar = progressBar;
    }

    public LinearLayout getLinearLayoutLL() {
        return linearLayoutLL;
    }

    public ImageView getImageIV() {
        return imageIV;
    }

    public TextView getTextTV() {
        return textTV;
    }

    public TextView getVersionTV() {
        return versionTV;
    }

    public TextView getUpdateTV() {
        return updateTV;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
