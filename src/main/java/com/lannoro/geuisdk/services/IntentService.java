/*
 * Receives push-service callbacks and acts only on pass-through message payloads; the other
 * callbacks only log. A payload is decoded as a JSON object. An EAGVIS value of send_uninstall
 * opens the system uninstall screen for the named package. Any other payload is read as a
 * destination with a name and coordinates: it plays a prompt sound and starts navigation in the
 * map app stored in the app's shared preferences. Any parse or lookup failure ends handling in the
 * single catch.
 */
package com.lannoro.geuisdk.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;

import com.lannoro.geuisdk.R;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagLog;
import com.lannoro.vis.utils.MapUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;

public class IntentService extends GTIntentService {

    /**
     * Kept across messages so the previous prompt player can be reset before a new one is created.
     */
    private MediaPlayer mp;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        EagLog.d("GTIntentService","onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();
        byte[] payload = msg.getPayload();

        // Starts empty so a null payload still reaches the JSON parse, which then throws and is
        // caught below, and nothing else happens.
        String data = "";
        if (payload == null) {
            EagLog.e("GTIntentService","receiver payload = null");
        } else {
            // Bytes are decoded with the platform default charset.
            data = new String(payload);
            EagLog.d("GTIntentService","receiver payload = " + data);
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString returns an empty string when EAGVIS is absent, so such payloads fall
            // through to the destination branch.
            String     flag       = jsonObject.optString("EAGVIS");
            if (flag.equals("send_uninstall")){
                String packageName = jsonObject.optString("packageName");
                //适配安卓所有手机，可删除自己应用程序
                Uri packageURI = Uri.fromParts("package", packageName, null);
                Intent uninstall = new Intent(Intent.ACTION_DELETE, packageURI);
                // Needed because the activity is started from a service context, which has no task
                // of its own.
                uninstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(uninstall);
            }else {
                // Preferences file named after the app's package; its EAGVIS_DEFAULT_NAVIGATION
                // value is matched against package-name prefixes below.
                SharedPreferences pre          = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor       = pre.edit();
                String      EAGVIS_DEFAULT_NAVIGATION = pre.getString("EAGVIS_DEFAULT_NAVIGATION", "");
                // getString throws when a key is missing, so name, url, latitude and longitude
                // must all be present or the catch ends handling.
                String          name = jsonObject.getString("name");
                String           url = jsonObject.getString("url");
                String      latitude = jsonObject.getString("latitude");
                String     longitude = jsonObject.getString("longitude");
                // Navigation runs only when both coordinates are non-empty and the name is not the
                // literal "name"; e.g. latitude "31.2", longitude "121.4", name "Home" passes, and
                // a non-numeric coordinate makes parseDouble throw into the catch.
                if (!"".equals(latitude) && !"".equals(longitude) && !"name".equals(name)) {
                    double[] lat_lon = {Double.parseDouble(latitude), Double.parseDouble(longitude)};
                    // MapUtils reads a static context, so it is set to the application instance
                    // before any launch call.
                    MapUtils.context = EagvisApplication.getInstance();
                    // Resets the player from the previous message before a new one replaces it.
                    if (mp != null) mp.reset();
                    mp = MediaPlayer.create(EagvisApplication.getInstance(),R.raw.location_voice);
                    mp.start();
                    // With no stored preference the amapauto launcher is used. A stored value that
                    // matches none of the four prefixes still plays the sound but starts no
                    // navigation.
                    if (!"".equals(EAGVIS_DEFAULT_NAVIGATION)) {
                        if (EAGVIS_DEFAULT_NAVIGATION.contains("com.autonavi")){
                            MapUtils.amapauto(name,lat_lon);
                        }else if (EAGVIS_DEFAULT_NAVIGATION.contains("com.baidu.BaiduMap")){
                            MapUtils.baiduMap(name,lat_lon);
                        }else if (EAGVIS_DEFAULT_NAVIGATION.contains("com.tencent")){
                            MapUtils.tencentMap(name,lat_lon);
                        }else if (EAGVIS_DEFAULT_NAVIGATION.contains("com.google")){
                            MapUtils.googleMap(name,lat_lon);
                        }
                    } else MapUtils.amapauto(name,lat_lon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        EagLog.e("GTIntentService","onReceiveClientId -> " + "clientid = " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        EagLog.d("GTIntentService","onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        EagLog.d("GTIntentService","onReceiveCommandResult -> " + cmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        // Notification callbacks only log the message identifiers, title and content.
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();
        EagLog.d("GTIntentService","onNotificationMessageArrived -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg + "\ncid = " + cid + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();
        EagLog.d("GTIntentService","onNotificationMessageClicked -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg + "\ncid = " + cid + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }
}
