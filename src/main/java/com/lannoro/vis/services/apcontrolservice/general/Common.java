package com.lannoro.vis.services.apcontrolservice.general;

import android.os.Environment;

/**
 * 热点服务公共常量
 */
public class Common {
    // 客户端临时文件目录，其下按客户端 ip 最后一段建子目录；热点关闭时清空
    public static final String LANNORO_PATH = Environment.getExternalStorageDirectory() + "/EAGVIS/Temp";
}
