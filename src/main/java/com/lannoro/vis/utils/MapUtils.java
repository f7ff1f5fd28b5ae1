/*
 * Builds each navigation app's URI and opens it with an ACTION_VIEW intent. The static context
 * must be set before any call, because it supplies the package name for the source parameters and
 * starts the activity.
 */
package com.lannoro.vis.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 用导航应用（高德、百度、腾讯、谷歌）的 URI 接口开始导航。坐标为 {纬度, 经度}（国测局坐标）。
 * 调用前先设置 context，它可以是 Application，所以总是新开任务栈。
 */
public class MapUtils {
    public static Context context;

    /**
     * latLon[0] is latitude and latLon[1] is longitude; the place name is URI-encoded because it
     * may contain spaces or non-ASCII text.
     */
    public static void amapauto(String name, double[] latLon) {
        start("androidamap://navi?sourceApplication=" + context.getPackageName() + "&poiname=" + Uri.encode(name)
                + "&lat=" + latLon[0] + "&lon=" + latLon[1] + "&dev=0&style=2", null);
    }

    public static void amapautoKeywords(String keywords) {
        start("androidamap://keywordNavi?sourceApplication=" + context.getPackageName() + "&keyword=" + Uri.encode(keywords) + "&style=2", null);
    }

    public static void baiduMap(String name, double[] latLon) {
        // The whole destination is encoded because it contains ':' and '|', e.g.
        // "latlng:39.9,116.4|name:Home".
        start("baidumap://map/direction?destination=" + Uri.encode("latlng:" + latLon[0] + "," + latLon[1] + "|name:" + name)
                + "&coord_type=gcj02&mode=driving&src=" + context.getPackageName(), null);
    }

    public static void baiduMapKeywords(String keywords) {
        start("baidumap://map/navi?query=" + Uri.encode(keywords) + "&src=" + context.getPackageName(), null);
    }

    public static void tencentMap(String name, double[] latLon) {
        start("qqmap://map/routeplan?type=drive&to=" + Uri.encode(name) + "&tocoord=" + latLon[0] + "," + latLon[1]
                + "&referer=" + context.getPackageName(), null);
    }

    public static void googleMap(String name, double[] latLon) {
        // Uses only the coordinates, ignores name, and targets the Google Maps package directly.
        start("google.navigation:q=" + latLon[0] + "," + latLon[1], "com.google.android.apps.maps");
    }

    private static void start(String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // A null package leaves the intent implicit, so any app that handles the scheme may open
        // it.
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no installed app handles the URI, startActivity throws ActivityNotFoundException to
        // the caller.
        context.startActivity(intent);
    }
}
