package com.lannoro.vis.applications.resources.utils;

import android.os.Environment;

/**
 * 公共配置
 */
public class Config {
    /** 外部存储上本应用的公共目录 */
    public static final String PUBLIC_STORAGE_ROOT_EAGVIS = Environment.getExternalStorageDirectory().getPath() + "/EAGVIS/";
}
