/*
 * Splash screen that decides where the app goes next from the first-launch flag. Each onResume
 * blocks for one second, shows the splash layout, then posts a delayed message to mHandler. The
 * handler starts WelcomeActivity or MainActivity and finishes this activity.
 */
package com.lannoro.vis.applications.eagvislauncher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lannoro.vis.applications.resources.ui.BaseActivity;
import com.lannoro.vis.applications.resources.ui.WelcomeActivity;
import com.lannoro.vis.applications.resources.utils.ConfigPreferences;
import com.lannoro.vis.applications.tizi.R;
import com.lannoro.vis.car.EagvisApplication;

/**
 * 启动页面
 */

public class SplashActivity extends BaseActivity {

    /**
     * What-codes for mHandler; their values only need to differ.
     */
    public final int MSG_FINISH_LAUNCHERACTIVITY = 500;
    public final int MSG_FINISH_MAINACTIVITY = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_splash);
        boolean isFirstStart = ConfigPreferences.getInstance(this).getFirstLaunch("launch");
        Log.e("launch","launch: "+isFirstStart);
        // A true flag routes to the welcome flow; either way the switch happens about 2 seconds
        // after resume: 1000 ms of sleep plus the 1000 ms message delay.
        if (isFirstStart) {
            mHandler.sendEmptyMessageDelayed(MSG_FINISH_LAUNCHERACTIVITY, 1000);
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_FINISH_MAINACTIVITY, 1000);
        }
    }


    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so
     * handleMessage runs on the main thread where startActivity and finish are called.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH_LAUNCHERACTIVITY:
                    Intent intent = new Intent(EagvisApplication.getInstance(), WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case MSG_FINISH_MAINACTIVITY:
                    Intent intent1 = new Intent(EagvisApplication.getInstance(), MainActivity.class);
                    startActivity(intent1);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

}
