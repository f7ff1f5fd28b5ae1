package com.lannoro.vis.applications.resources.utils;

import android.content.Context;

/**
 * 启动 Eagvis 核心服务（应用、通讯、AP 控制、定位），由 Incubate 完成，不带 MQ 服务。
 */
public class EagSvcsManager {

    public static void startEagvisService(Context context, boolean remoteInvocation) {
        new Incubate().startEagvisService(context, remoteInvocation, false);
    }
}
