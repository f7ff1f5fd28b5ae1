/*
 * Queries the package manager for launcher activities, to list them, drop chosen packages or find
 * one package, and reads this app's version name.
 */
package com.lannoro.vis.applications.resources.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class PackagerInfo {
    private static final String TAG = "PackagerInfo";

    /**
     * Lists every activity declaring MAIN and LAUNCHER, so a package with two launcher activities
     * appears twice. The results are copied into a new ArrayList, which the filtering overload
     * then changes in place.
     */
    public static List<ResolveInfo> getAllApp(Context context) {
        List<ResolveInfo> installedApp = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        installedApp.addAll(context.getPackageManager().queryIntentActivities(intent, 0));
        return installedApp;
    }

    public static List<ResolveInfo> getAllApp(Context context, String... args) {
        List<ResolveInfo> installedApp = getAllApp(context);
        for (String ignored : args) {
            for (int i = 0; i < installedApp.size(); i++) {
                ResolveInfo resolveInfo = installedApp.get(i);
                if (resolveInfo.activityInfo.packageName.equals(ignored)) {
                    installedApp.remove(resolveInfo);
                    // Stepping back after a removal rechecks the index that the next element
                    // shifted into: for [a, a, b] with a ignored, both a entries are removed.
                    i--;
                }
            }
        }
        return installedApp;
    }

    /**
     * Returns the first launcher activity of the given package, or null when it has none.
     */
    public static ResolveInfo queryApp(Context context, String queryPackageName) {
        List<ResolveInfo> allApp = getAllApp(context);
        for (int i = 0; i < allApp.size(); i++) {
            ResolveInfo resolveInfo = allApp.get(i);
            if (queryPackageName.equals(resolveInfo.activityInfo.packageName))
                return resolveInfo;
        }
        return null;
    }

    /**
     * Returns null if the lookup throws; getVersionName reads versionName from this result.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packagerInfo = null;
        try {
            packagerInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packagerInfo;
    }

    /**
     * 获取版本信息
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }


}
