/*
 * Thin wrappers over android.util.Log, plus a check of the app's debuggable flag.
 */
package com.lannoro.vis.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 日志输出
 */
public class EagLog {
    public static void e(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" before it reaches Log.
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** 是否为可调试的安装包 */
    public static boolean isApkDebugable(Context context) {
        // Tests FLAG_DEBUGGABLE in the installed app's ApplicationInfo.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
