/*
 * A notification listener that ignores the content of notifications. Each post or removal only
 * sends a local broadcast, NOTIFY_POSTED or NOTIFY_REMOVED, which stays inside this app and tells
 * listeners to refresh.
 */
package com.lannoro.vis.applications.eagvislauncher.service;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 通知监听服务：媒体会话（MediaSessionManager.getActiveSessions）以它为凭据；
 * 通知变化时通知首页刷新音乐控制条
 */
public class MusicControlService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ConstData.BroadCastMsg.NOTIFY_POSTED));
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ConstData.BroadCastMsg.NOTIFY_REMOVED));
    }
}
