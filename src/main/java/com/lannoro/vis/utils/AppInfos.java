/*
 * Builds lists of installed applications from the PackageManager. getEagvisApp scans all installed
 * packages by name substring and flags those whose label mentions SERVICE. getAppInfos lists
 * launcher activities, filters them by a function-type keyword set, and may add fixed built-in
 * entries. Both reach the package manager through the EagvisApplication singleton, so that
 * application instance must already exist.
 */
package com.lannoro.vis.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.services.applicationservice.R;
import com.lannoro.vis.services.applicationservice.entity.AppInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppInfos {

    private static final Map<String, Boolean> packagerMap = new HashMap<String, Boolean>();

    static {
        packagerMap.put("com.lannoro.vis.services.apcontrolservice", true);
        packagerMap.put("com.lannoro.vis.services.applicationservice", true);
        packagerMap.put("com.lannoro.vis.services.communicationservice", true);
        packagerMap.put("com.lannoro.vis", true);
        packagerMap.put("com.lannoro.vis.services.vehiclelocationservice", true);
    }

    /**
     * Returns every installed package whose name contains "com.lannoro." or "com.eaxin" anywhere,
     * not only as a prefix.
     */
    public static List<AppInfo> getEagvisApp() {
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        PackageManager manager = EagvisApplication.getInstance().getPackageManager();
        List<PackageInfo> packageInfos = manager.getInstalledPackages(0);

        for (PackageInfo packageInfo : packageInfos) {
            String packname = packageInfo.packageName;
            if (!packname.contains("com.lannoro.") && !packname.contains("com.eaxin")) {
                continue;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.setApkPackageName(packname);
            // Concatenating with an empty string turns the label CharSequence into a String.
            String appname = packageInfo.applicationInfo.loadLabel(manager) + "";
            appInfo.setApkName(appname);
            // versionCode is stored as its decimal string, e.g. 37 becomes "37".
            String versioncode = packageInfo.versionCode + "";
            appInfo.setVersionCode(versioncode);
            String versionname = packageInfo.versionName;
            appInfo.setVersionName(versionname);
            // The service flag comes from the display label, not the package name, compared
            // case-insensitively: a label "Location Service" upper-cases to contain SERVICE and is
            // flagged true.
            if (appname.toUpperCase().contains("SERVICE")) {
                appInfo.setEagvisService(true);
            } else {
                appInfo.setEagvisService(false);
            }
            appInfos.add(appInfo);
        }
        return appInfos;
    }

    /**
     * Any funType outside 1 to 6 leaves the keyword string empty and keeps every launcher
     * activity. Results are keyed by package name, so an app with several launcher activities, or
     * one matching several keywords, appears once. The list order follows HashMap iteration, not
     * the query order.
     */
    public static List<AppInfo> getAppInfos(int funType) {
        Context context = EagvisApplication.getInstance();
        List<ResolveInfo> pkgAppsInfos = new ArrayList<>();
        Intent mainintent = new Intent(Intent.ACTION_MAIN, null);
        mainintent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        // Only activities declaring MAIN with the LAUNCHER category are returned, so packages
        // without a launcher entry never appear here.
        pkgAppsInfos.addAll(pm.queryIntentActivities(mainintent, 0));

        Map<String, AppInfo> appInfoMap = new HashMap<>();
        List<AppInfo> result = new ArrayList<>();

        /**
         * 获取本地应用的相关配置信息
         */
        for (int i = 0; i < pkgAppsInfos.size(); i++) {
            ResolveInfo resolveInfo = pkgAppsInfos.get(i);
            AppInfo appinfo = new AppInfo();
            appinfo.setApkName(resolveInfo.loadLabel(pm) + "");
            appinfo.setApkPackageName(resolveInfo.activityInfo.packageName);

            // For funType 5 this one package is dropped even if its label or name would match a
            // settings keyword.
            if ((5 == funType) && "com.flyaudio.shortcutmanager".equals(resolveInfo.activityInfo.packageName)) {
                continue;
            }

            String kuangjia = "";
            //1:地图(导航)，2:音乐(歌曲)，3:电话(电话)，4:收音机(喜马拉雅)，5:设置(设置)，6:资源(资源管理)
            switch (funType) {
                case 1:
                    kuangjia = "地图,map,导航,Map";
                    break;
                case 2:
                    kuangjia = "音乐,娱乐,music,Music";
                    break;
                case 3:
                    kuangjia = "电话,phone,Phone";
                    break;
                case 4:
                    kuangjia = "收音机,radio,fm,FM,喜马拉雅";
                    break;
                case 5:
                    kuangjia = "设置,set,Set";
                    break;
                case 6:
                    kuangjia = "资源,resource";
                    break;
                default:
                    break;
            }
            if (!"".equals(kuangjia)) {
                String[] strings = kuangjia.split(",");
                // Matching is a case-sensitive substring test against the label or the package
                // name, which is why both "Music" and "music" are listed; e.g. funType 3 keeps a
                // package named com.example.phone through "phone". A repeated match puts the same
                // key again and changes nothing.
                for (String str : strings) {
                    if (appinfo.getApkName().contains(str)
                            || appinfo.getApkPackageName().contains(str)) {
                        appInfoMap.put(appinfo.getApkPackageName(), appinfo);
                    }
                }
            } else {
                appInfoMap.put(appinfo.getApkPackageName(), appinfo);
            }
        }

        // Built-in entries are added only for a non-empty versionType other than "system"; funType
        // 1 and 4 add nothing even then.
        String versionType = EagvisApplication.getInstance().getVersionType();

        if(!versionType.equals("")&&!versionType.equals("system")) {

        /*启动本地EagvisApp*/
            AppInfo app = new AppInfo();
            if (funType == 2) {
                app.setApkName(context.getString(R.string.eagvis_player));
                // This field holds a fully qualified activity class name rather than a package
                // name, and it keys the map just as the real packages do.
                app.setApkPackageName("com.lannoro.vis.applications.eagvisplayer.ui.MusicActivity");
                EagLog.e("到底传了什么命令了,Appinfos", "记录了包名");
                appInfoMap.put(app.getApkPackageName(), app);
            } else if (funType == 1) {
                //添加地图
            } else if (funType == 3) {
                app.setApkName(context.getString(R.string.eagvis_phone));
                app.setApkPackageName("com.lannoro.vis.applications.eagvisphone.ui.PhoneActivity");
                appInfoMap.put(app.getApkPackageName(), app);
            } else if (funType == 4) {
                //喜马拉雅
            } else if (funType == 5) {
                app.setApkName(context.getString(R.string.eagvis_settings));
                app.setApkPackageName("com.lannoro.vis.applications.eagvissettings.ui.SettingActivity");
                appInfoMap.put(app.getApkPackageName(), app);
            } else if (funType == 6) {
                app.setApkName(context.getString(R.string.resource_manager));
                app.setApkPackageName("com.lannoro.vis.applications.eagvisresmanager.ui.FileActivity");
                appInfoMap.put(app.getApkPackageName(), app);
            }
        }
        // An empty map yields an empty list, never null.
        if (!appInfoMap.isEmpty()) {
            for (AppInfo info : appInfoMap.values()) {
                result.add(info);
            }
        }
        return result;
    }

}
