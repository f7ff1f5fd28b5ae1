/*
 * Keeps the player running as a foreground service. onStartCommand reads the "byValue" extra, and
 * when it equals "notification" it passes the "musicName" extra to keepAliveNotification. That
 * method builds an ongoing, silent notification showing the name and hands it to startForeground.
 * The manager and, on Android O and later, the channel are set up on the first call and reused
 * after that.
 */
package com.lannoro.vis.applications.eagvisplayer.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.lannoro.vis.applications.eagvisplayer.R;

public class NotificationService extends Service {

    /**
     * Channel id, used both for the channel created in keepAliveNotification and on the builder on
     * Android O and later.
     */
    String id = "my_channel_02";
    NotificationManager mNotificationManager = null;
    NotificationCompat.Builder mBuilder = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String byValue = null;
            if (intent != null) {
                byValue = intent.getStringExtra("byValue");
            }
            if (byValue != null && ("notification").equals(byValue)) {
                String musicName = intent.getStringExtra("musicName");
                // Only an empty name is skipped. If the extra is absent, musicName is null, the
                // check passes, and the notification is built with a null text.
                if (!("").equals(musicName)) {
                    keepAliveNotification(musicName);
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        // With START_STICKY the system may restart a killed service and call here with a null
        // intent. byValue then stays null, so no notification is posted.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void keepAliveNotification(String musicName) {
        try {
            // The manager is cached in this field, so the channel is registered only on the first
            // call for each service instance.
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String name = "NotificationService";
                    NotificationChannel chan = new NotificationChannel
                            (id, name, NotificationManager.IMPORTANCE_LOW);
                    chan.setSound(null, null);//静音
                    chan.enableLights(false);//关闭指示灯
                    chan.enableVibration(false);//关闭振动
                    mNotificationManager.createNotificationChannel(chan);
                }
            }

            mBuilder = new NotificationCompat.Builder(this, "default")
                    .setContentTitle(getString(R.string.app_name))// 设置通知栏标题
                    .setContentText(musicName)
                    .setSmallIcon(R.drawable.ic_1_eagvisplayer)// 通知图标
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setSound(null)//静音
                    .setLights(0, 0, 0)//关闭指示灯
                    .setVibrate(null)//关闭振动
                    .setAutoCancel(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The builder was made with channel "default". Here its id is switched to the
                // channel registered above.
                mBuilder.setChannelId(id)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                        .setPriority(NotificationManager.IMPORTANCE_DEFAULT);// 设置通知优先级
            }
            // Every call uses notification id 1, so a new song name replaces the shown
            // notification instead of adding another one.
            startForeground(1, mBuilder.build());
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
