/*
 * Holds the apk download directory on external storage; the path is fixed once, when the class
 * loads.
 */
package com.lannoro.vis.applications.eagvislauncher.util;

import android.os.Environment;

public class ConstantCommon {
    /** 升级安装包的下载目录 */
    public static String ADDRESS_APK_DIR = Environment.getExternalStorageDirectory() + "/EAGVIS/Apk";
}
