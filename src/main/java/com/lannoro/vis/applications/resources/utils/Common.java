package com.lannoro.vis.applications.resources.utils;

import android.os.Environment;

/**
 * 应用市场与更新用到的地址和目录
 */
public class Common {
    /** 应用市场的服务地址 */
    public static final String API_MARKET = "http://www.appstore.example/";
    /** 应用更新检查，后接 APPNAME=…&VERSIONCODE=…&VERSIONNAME=… */
    public static final String ADDRESS_UPDATE = "http://www.appstore.example/update?";
    /** 下载的 apk 存放目录 */
    public static final String APK_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EAGVIS/apk/";
}
