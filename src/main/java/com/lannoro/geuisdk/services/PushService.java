/*
 * An Android service whose onBind returns null, so binding to it yields no interface and it can
 * only be started.
 */
package com.lannoro.geuisdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推的推送服务（PushManager.initialize 启动它）；收到的消息由 IntentService 处理。
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
