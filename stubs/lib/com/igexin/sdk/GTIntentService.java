/*
 * Stand-in for Getui's GTIntentService (com.igexin.sdk, not served by any registry here): the
 * app's receiver of push events. A start intent with the string extra "payload" is handed on as a
 * transmitted message (onReceiveMessageData); one with "clientid" as onReceiveClientId.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class GTIntentService extends Service {
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_CLIENT_ID = "clientid";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PAYLOAD)) {
            String id = UUID.randomUUID().toString().replace("-", "");
            // This stub sets appid to the package name and taskId and messageId to one random id,
            // whereas messages from the real Getui SDK carry the Getui app id and task and message
            // ids from its server.
            onReceiveMessageData(this, new GTTransmitMessage(getPackageName(), id, id, getPackageName(),
                    PushManager.getInstance().getClientid(this), intent.getStringExtra(EXTRA_PAYLOAD).getBytes(StandardCharsets.UTF_8)));
        } else if (intent != null && intent.hasExtra(EXTRA_CLIENT_ID)) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This stub never calls this callback or any below except onReceiveMessageData and
     * onReceiveClientId.
     */
    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
