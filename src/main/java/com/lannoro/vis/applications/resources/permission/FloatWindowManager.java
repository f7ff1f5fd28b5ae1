/*
 * Checks the draw-over-other-apps permission through one shared instance. When the permission is
 * held, it runs the caller's action at once. Otherwise it sends the user to the system settings
 * page for this package.
 */
package com.lannoro.vis.applications.resources.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗（显示在其他应用上层）权限
 */
public class FloatWindowManager {
    private static final FloatWindowManager instance = new FloatWindowManager();

    public static FloatWindowManager getInstance() {
        return instance;
    }

    /**
     * 已有权限时运行 onGranted（可为 null）并返回 true；否则打开系统的授权界面并返回 false
     */
    public boolean applyOrShowFloatWindow(Context context, Runnable onGranted) {
        // Before Android 6.0 this permission is granted at install, so it counts as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            if (onGranted != null) {
                onGranted.run();
            }
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // The context may not be an activity, so the settings screen needs its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }
}
