/*
 * Keeps the process in the foreground with an ongoing, silent notification posted when the service
 * is created, while subclasses supply onBind. onCreate enters the foreground with a blank
 * Notification below API 18, then calls keepAliveNotification on every level.
 * keepAliveNotification fetches the NotificationManager once, registers a low-importance channel
 * on API 26 and up, builds the notification with click and delete broadcasts, and calls
 * startForeground with it.
 */
package com.lannoro.vis.applications.resources.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.broadcast.NotificationBroadcastReceiver;

public abstract class ForegroundService extends Service {

    final static String CHANNEL_ONE_ID = "com.lannoro.vis.applications.eaglauncher";
    final static int NOTIFICATION_ID = 17;  //前台服务
    NotificationManager mNotificationManager = null;
    NotificationCompat.Builder mBuilder = null;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("newClient", "在主类中运行前台服务...");

        // Below API 18 a blank Notification is enough to enter the foreground; newer levels rely
        // only on the notification built below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //如果API级别小于18，那么直接调用startForeground方法
            startForeground(NOTIFICATION_ID, new Notification());
        }

        //发送常驻通知，Android 8.0及以上需要先创建渠道
        keepAliveNotification();
    }

    //直接发送通知
    private void keepAliveNotification() {
        //创建通知管理类
        try {
            // The manager and channel are set up only on the first call; later calls reuse them
            // and only rebuild the notification.
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ONE_ID, "ForegroundService", NotificationManager.IMPORTANCE_LOW);
                    mChannel.setSound(null, null);
                    mChannel.enableLights(false);
                    mChannel.enableVibration(false);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
            }

            //点击事件
            Intent clickIntent = new Intent(this, NotificationBroadcastReceiver.class);
            clickIntent.setAction("notification_clicked"); //设置Action
            clickIntent.putExtra("type", 1);  //传数据
            // Both PendingIntents use request code 0 and the same receiver, but their actions
            // differ, so the system keeps them as two distinct intents; FLAG_ONE_SHOT lets each
            // fire only once.
            PendingIntent clickPendingIntent = PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_ONE_SHOT);
            //disable事件
            Intent deleteIntent = new Intent(this, NotificationBroadcastReceiver.class);
            deleteIntent.setAction("notification_cancelled"); //设置Action
            deleteIntent.putExtra("type", 1);  //传数据
            PendingIntent deletePI = PendingIntent.getBroadcast(this, 0, deleteIntent, PendingIntent.FLAG_ONE_SHOT);

            //创建通知对象
            //用setContentIntent和setDeleteIntent分别设置点击事件和Disable事件
            mBuilder = new NotificationCompat.Builder(this, "default")
                    .setContentTitle("鹰信车载")
                    .setContentText("鹰信服务已启动")
                    .setSmallIcon(R.mipmap.ic_logo)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setSound(null)
                    .setLights(0, 0, 0)
                    .setVibrate(null)
                    .setContentIntent(clickPendingIntent)
                    .setDeleteIntent(deletePI)
                    .setAutoCancel(false);
            // On API 26 and up the builder's channel is changed from the one given to the
            // constructor to CHANNEL_ONE_ID, the channel registered above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(CHANNEL_ONE_ID)
                        .setCategory(Notification.CATEGORY_MESSAGE)
                        .setPriority(NotificationManager.IMPORTANCE_DEFAULT);//设置优先级
            }
            // Any failure while building or posting is caught and only printed, so the service
            // keeps running without this notification.
            startForeground(1, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //内部类service
    public static class InnerService extends Service {
        /**
         * Nested service that only logs its own instance when created and gives any binding client
         * a plain Binder.
         */
        @Override
        public void onCreate() {
            super.onCreate();
            Log.e("newClient", "在内类中执行前台服务:" + this);
        }

        @Override
        public IBinder onBind(Intent arg0) {
            return new Binder();
        }
    }
}
