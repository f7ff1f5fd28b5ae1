/*
 * Describes one launchable choice: either an installed app through its ResolveInfo, or a built-in
 * function through a label, package name and bundled icon chosen by type. Plain accessors hold the
 * fields, and only the icon is derived.
 */
package com.lannoro.vis.applications.resources.utils;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.lannoro.vis.applications.resources.R;

/**
 * 一个可选应用：已安装时为 ResolveInfo，未安装（内置功能）时为名称、图标和包名
 */
public class EagvisResolveInfo {
    /** 按类型的内置图标：1 导航，2 音乐，3 电话，4 收音机，5 设置 */
    private static final int[] TYPE_ICONS = {R.drawable.ic_app_navigation, R.drawable.ic_app_music,
            R.drawable.ic_app_phone, R.drawable.ic_app_radio, R.drawable.ic_app_setting};
    private ResolveInfo resolveInfo;
    private String label;
    private Drawable iconDrawable;
    private String packageName;
    /** 条目来源，"system" 为系统应用（本版本没有设置它的地方） */
    private String eagvisType;

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public void setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    /** 取该类型的内置图标 */
    public void setIconDrawable(Context context, int type) {
        // Maps types 1 to 5 onto array indices 0 to 4, so type 3 gives the phone icon. Anything
        // else, such as 0 or 9, falls back to index 0, the navigation icon.
        int index = type >= 1 && type <= TYPE_ICONS.length ? type - 1 : 0;
        iconDrawable = ContextCompat.getDrawable(context, TYPE_ICONS[index]);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getEagvisType() {
        return eagvisType;
    }
}
