/*
 * Handles broadcasts that report a hotspot client's link state. For an "online" flag with a
 * non-empty ip, it passes that ip and this device's unique ID to ApCommunication.request and then
 * plays a connect sound. The sound is throttled to once per two seconds by a static timestamp that
 * all receiver instances share. An "offline" flag, and any other flag, does nothing.
 */
package com.lannoro.vis.services.apcontrolservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.lannoro.vis.applications.resources.utils.WriteFile;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagDevice;
import com.lannoro.vis.utils.EagLog;

public class LinkReceiver extends BroadcastReceiver {
    private final static String TAG = "HotspotClientReceiver";
    /**
     * Time in milliseconds of the last sound that started; 0 means no sound has started yet in
     * this process.
     */
    private static long time = 0;

    private MediaPlayer mp;

    @Override
    public void onReceive(Context context, Intent intent) {
        String flag = intent.getStringExtra("flag");
        String name = intent.getStringExtra("name");
        // A missing or empty flag or ip ends handling before anything is sent or played.
        if (TextUtils.isEmpty(flag)) return;
        final String ip = intent.getStringExtra("ip");
        if (TextUtils.isEmpty(ip)) return;

        if (flag.equals("online")) {
            EagLog.e("apdebug", "我在执行" + ip);

            ApCommunication.request(ip,EagDevice.getUniqueID(EagvisApplication.getInstance()));
            playMp3();

        } else if (flag.equals("offline")) {
            //下线的消息显示
        }
    }

    private synchronized void playMp3() {


        // The reset runs on every call. A call inside the two-second window therefore leaves the
        // earlier player reset and starts no new one.
        if(mp!=null){
            mp.reset();

        }

        if (time == 0) {
            WriteFile.writeData("语音第一次开始得时候:" + time, "LinkReceiver");
            mp = MediaPlayer.create(EagvisApplication.getInstance(), R.raw.connect_voice);
            mp.start();
            time = System.currentTimeMillis();
        }else{
            Long end = System.currentTimeMillis();

            // 两次提示音之间至少间隔 2 秒
            if(end-time>2000){
                WriteFile.writeData("语音不知道是地几次得:" + time+"::"+end, "LinkReceiver");
                mp = MediaPlayer.create(EagvisApplication.getInstance(), R.raw.connect_voice);
                mp.start();
                time = System.currentTimeMillis();
                }


        }


    }


}
