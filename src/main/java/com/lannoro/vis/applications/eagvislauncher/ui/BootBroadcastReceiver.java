/*
 * Opens the launcher's main screen after boot, but only when the app's version type is "desktop".
 * On the boot-completed action it schedules a one-shot Timer task. That task runs 5000 ms later
 * and starts MainActivity in a new task, through a component built by convertComponetName.
 */
package com.lannoro.vis.applications.eagvislauncher.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lannoro.vis.car.EagvisApplication;

import java.util.Timer;
import java.util.TimerTask;

public class BootBroadcastReceiver extends BroadcastReceiver {
    static final String action_boot = "android.intent.action.BOOT_COMPLETED";
    private Timer timer;

    @Override
    public void onReceive(final Context context, Intent intent) {

        String intentStr=intent.getAction();
        if (intentStr.equals(action_boot)){

            String type= EagvisApplication.getInstance().getVersionType();


            Log.e("xxxxxxxxxxxx","开机启动啦:"+type);

            if(type.equals("desktop")) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Intent i = new Intent();
                        i.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.applications.eaglauncher", "com.lannoro.vis.applications.eagvislauncher.ui.MainActivity"));
                        // NEW_TASK is needed because the start comes from a receiver context, not
                        // an activity; without it startActivity throws.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                }, 5*1000);// 设定指定的时间time,此处为5000毫秒

            }
        }
    }
}
