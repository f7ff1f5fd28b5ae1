/*
 * Reads this app's own versionCode from the package manager. If the lookup fails it returns 0
 * instead of throwing.
 */
package com.lannoro.vis.applications.eagvislauncher.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class MyUtil {

    /** 本应用的版本号，取不到时为 0 */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
