/*
 * Handles notification broadcasts. The int "type" extra is the id of the notification to cancel. A
 * "notification_clicked" action maps the application's version type to an activity class and
 * starts it in a new task. "notification_cancelled" only logs.
 */
package com.lannoro.vis.applications.resources.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagLog;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    public final static String TYPE = "type";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        //每条通知的类型
        int type = intent.getIntExtra(TYPE, -1);
        // -1 is the default for a missing extra, so nothing is cancelled when "type" is absent.
        if (type != -1) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(type);
        }

        // 点击广播
        if (action.equals("notification_clicked")) {
            try {
                Intent launchIntent = new Intent();
                ComponentName componentName = null;
                int versionId = -1;
                String versionType = EagvisApplication.getInstance().getVersionType();
                // A null version type throws here. The catch below swallows it and nothing
                // launches.
                switch (versionType) {
                    case "player":
                        versionId = 4;
                        break;
                    case "single":
                        versionId = 2;
                        break;
                    case "system":
                        versionId = 1;
                        break;
                    case "tizi":
                        versionId = 5;
                        break;
                    case "appstore":
                        versionId = 3;
                        break;
                    case "desktop":
                        versionId = 0;
                        break;
                    default:
                        break;
                }
                // Mapping goes from name to number to class. "player" gives 4, then MusicActivity.
                // "desktop", "system", "single" and any unknown name (left at -1) all open the
                // launcher MainActivity.
                String className;
                switch (versionId) {
                    case 0:
                    case 1:
                    case 2:
                        className = "com.lannoro.vis.applications.eagvislauncher.ui.MainActivity";
                        break;
                    case 3:
                        className = "com.lannoro.vis.applications.eagvismarket.ui.ShopActivity";
                        break;
                    case 4:
                        className = "com.lannoro.vis.applications.eagvisplayer.ui.MusicActivity";
                        break;
                    case 5:
                        className = "com.lannoro.vis.applications.tizi.ui.TiziMainActivity";
                        break;
                    default:
                        className = "com.lannoro.vis.applications.eagvislauncher.ui.MainActivity";
                        break;
                }
                componentName = EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.applications.eaglauncher", className);
                // The start comes from the application context, not an Activity, so NEW_TASK is
                // required. Without it, startActivity throws.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.setComponent(componentName);
                // Any failure is swallowed, so the click simply opens nothing.
                EagvisApplication.getInstance().startActivity(launchIntent);
            } catch (Exception e) {

            }
        }

        // 取消广播（滑动取消）
        if (action.equals("notification_cancelled")) {
            // Swipe-dismiss only logs. The notification was already cancelled above if "type" was
            // set.
            EagLog.e("滑动事件，搞什么了", "dfafaee");
        }
    }
}
