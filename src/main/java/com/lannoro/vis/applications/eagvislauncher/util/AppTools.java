/*
 * Builds a list of the device's installed non-system apps. Each one becomes an OwnerAppEntity with
 * a fresh uuid, its label, package, version and apk size. Its icon goes into the caller's map,
 * keyed by package name, so the caller must pass a mutable map.
 */
package com.lannoro.vis.applications.eagvislauncher.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.lannoro.vis.applications.eagvislauncher.model.OwnerAppEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppTools {

    /**
     * 扫描本机安装的（非系统）应用，图标按包名放入 appIconMap
     */
    public static List<OwnerAppEntity> scanLocalInstallAppList(PackageManager packageManager, Map<String, Drawable> appIconMap) {
        List<OwnerAppEntity> list = new ArrayList<>();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // Skips packages that have no application info and anything flagged as system. Updated
            // system apps also carry FLAG_SYSTEM, so they are skipped too.
            if (applicationInfo == null || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            OwnerAppEntity entity = new OwnerAppEntity();
            entity.setUuid(SysX.getJavaUuid());
            entity.setAppName(applicationInfo.loadLabel(packageManager).toString());
            entity.setPackageName(packageInfo.packageName);
            if (packageInfo.versionName != null) {
                entity.setVersionName(packageInfo.versionName);
            }
            entity.setVersionCode(packageInfo.versionCode);
            if (applicationInfo.sourceDir != null) {
                long size = new File(applicationInfo.sourceDir).length();
                // The size is given in MB with two decimals and a US locale, so the decimal point
                // is always a dot: 5,242,880 bytes gives "5.00M".
                entity.setSize(String.format(Locale.US, "%.2fM", size / 1024f / 1024f));
            }
            appIconMap.put(packageInfo.packageName, applicationInfo.loadIcon(packageManager));
            list.add(entity);
        }
        return list;
    }
}
