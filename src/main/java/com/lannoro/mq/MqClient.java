/*
 * Registers this device with a message-relay server through MqManager and then exchanges JSON
 * envelopes with it. register builds a client profile from the platform and the user or stored
 * vehicle data. On success it installs the incoming-message callback, which unpacks each
 * MessageEntity into a CommunicationMsgEntity and routes it by command name to listeners in
 * listenerMap. Outgoing commands and messages are wrapped the same way; when a send throws, the
 * client registers again with the saved context, platform and user and resends that envelope once.
 * Messages that arrive while no onReceiveMessages listener exists wait in cmnList until one
 * registers.
 */
package com.lannoro.mq;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lannoro.bean.UserBean;
import com.lannoro.foundation.lang.EException;
import com.lannoro.foundation.lang.ERuntimeException;
import com.lannoro.foundation.utils.StringX;
import com.lannoro.vis.applications.eagvislauncher.util.SysX;
import com.lannoro.mq.entity.CommunicationMsgEntity;
import com.lannoro.mq.entity.MqClientEntity;
import com.lannoro.mq.entity.NearClientEntity;
import com.lannoro.mq.interfaces.Callback;
import com.lannoro.util.Constant;
import com.lannoro.vis.entity.AutoDeviceEty;
import com.lannoro.vis.utils.DeviceInfoPreferences;
import com.lannoro.vis.utils.EagDevice;
import com.lannoro.vis.utils.EagLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MqClient {
    /**
     * Created eagerly, but the constructor is public, so other instances with their own listener
     * maps can exist.
     */
    private static final MqClient instance = new MqClient();
    private String TAG = "MqClient";
    /**
     * Together with platform and userBean, this is saved by register and reused by arrangeCommand
     * and the resend paths, so register must run before any send.
     */
    private Context context;

    private String deviceId;//设备唯一标识

    MqManager mqManager = MqManager.getInstance();

    private UserBean userBean;
    private Constant.Platform platform;
    /**
     * Fixed value used as the target id of every command built by arrangeCommand.
     */
    private String myId;

    public static synchronized MqClient getInstance() {
        return instance;
    }

    public MqClient() {
        this.myId = "123456";
        this.listenerMap = new HashMap<>();
        this.cmnList = new ArrayList<>();
    }

    public void registerMsgCallback() {
        mqManager.registerMsgCallback(new MqManager.ParseMessageCb() {
            @Override
            public void onMessage(String message) {

                try {
                    Gson messageGson = new Gson();
                    // The envelope body is itself a JSON string, so it is decoded a second time
                    // into CommunicationMsgEntity.
                    MessageEntity mfto = messageGson.fromJson(message, MessageEntity.class);
                    Gson CMNGson = new Gson();
                    CommunicationMsgEntity cmn = CMNGson.fromJson(mfto.getMessageBody(), CommunicationMsgEntity.class);
                    // COMMAND envelopes carry a reply whose inner body is a JSON object with a
                    // COMMAND name and an R array; every other category is treated as an ordinary
                    // message.
                    if (mfto.getBodyCategory().equals(MqManager.Constants.MsgBodyCategory.COMMAND.toString())) {
                        String msgBody = cmn.getMessageBody();
                        Log.d(TAG, "命令返回" + msgBody);
                        JSONObject commandBody = new JSONObject(msgBody);
                        String cmdName = commandBody.getString("COMMAND");
                        if (cmdName.equals("GET_ALL_CLIENTS")) {
                            List<MqClientEntity> clientEntityList = new ArrayList<>();
                            // Each element of R is turned back into text and decoded into
                            // MqClientEntity; an empty R notifies no listener.
                            JSONArray jsonArray = commandBody.getJSONArray("R");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MqClientEntity entity = new Gson().fromJson(jsonArray.get(i).toString(), MqClientEntity.class);
                                clientEntityList.add(entity);
                                onAllMobileClientsR(entryListener("onAllMobileClients"), clientEntityList);
                            }

                        } else if (cmdName.equals("GET_ONLINE_DEVICES")) {
                            List<NearClientEntity> nearClientEntityList = new ArrayList<>();
                            JSONArray jsonArray = commandBody.getJSONArray("R");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NearClientEntity entity = new Gson().fromJson(jsonArray.get(i).toString(), NearClientEntity.class);
                                nearClientEntityList.add(entity);
                                onlineAutoDevicesR(entryListener("onlineAutoDevices"), nearClientEntityList);
                            }

                        }
                    } else {
                        // Ordinary messages go to the onReceiveMessages listener, or are buffered
                        // when none is registered.
                        Log.d(TAG, "普通信息" + cmn.toString());
                        onReceiveMessagesR(entryListener("onReceiveMessages"), cmn);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {

            }

            @Override
            public void onError(Exception ex) {

            }
        });
    }

    /**
     * 初始化
     */
    public void register(Context context, Constant.Platform platform, UserBean userBean, Callback callback) {

        try {

            this.context = context;
            this.platform = platform;
            this.userBean = userBean;
            this.deviceId = EagDevice.getUniqueID(context);
            final MqClientEntity clientEntity = new MqClientEntity();
            clientEntity.setAppId("YOUR_APP_ID");//后台分配的分组ID设置为固定值
            clientEntity.setPlatForm(platform.toString());//平台：mobile（手机）/auto（车机）/web（网页）

            // A null id becomes an empty string, and that change is written into the caller's
            // UserBean.
            if (userBean.getLannoroId() == null) {
                userBean.setLannoroId("");
            }
            clientEntity.setLannoroId(userBean.getLannoroId());
            clientEntity.setPassword("password");//密码

            // Platforms are compared by their string form; MOBILE takes its nickname and photo
            // from the user.
            if (Constant.Platform.MOBILE.toString().equals(platform.toString())) {//手机端，读取用户信息
                clientEntity.setNickName(userBean.getRealName());
                clientEntity.setPhotoUrl(userBean.getUserImg());
            }
            // Missing id, alias and image on the stored vehicle record are filled with defaults on
            // the returned object; e.g. the alias becomes the manufacturer, a space and the model.
            if (Constant.Platform.AUTO.toString().equals(platform.toString())) {
                AutoDeviceEty autoDevice = DeviceInfoPreferences.getInstance(context).getVehicleDevices();
                if (autoDevice.getId() == null) autoDevice.setId(this.deviceId);
                if (autoDevice.getAlias() == null) {
                    String model = Build.MODEL;
                    autoDevice.setAlias(Build.MANUFACTURER + " " + model);//别名：厂商 + 型号
                }
                if (autoDevice.getImageUrl() == null) {
                    autoDevice.setImageUrl("https://img.example/deviceimg/car_default_icon.png");
                }
                clientEntity.setNickName(autoDevice.getAlias());
                clientEntity.setPhotoUrl(autoDevice.getImageUrl());
            }

            // OS and location fields are sent as fixed values, not read from the device.
            clientEntity.setOsName("Android");
            clientEntity.setOsVertion("12.8");
            clientEntity.setDeviceId(deviceId);
            clientEntity.setLongitude("121.32323");
            clientEntity.setLatitude("222.32");
            // The REGISTER envelope carries the serialized profile as its body string.
            final MessageEntity mfto = new MessageEntity();
            Gson gson = new Gson();
            String messageBody = gson.toJson(clientEntity);
            mfto.setMessageId(SysX.getJavaUuid());
            mfto.setBodyCategory(MqManager.Constants.MsgBodyCategory.REGISTER.toString());
            mfto.setDirection(MqManager.Constants.MsgDirection.REQUEST.toString());
            mfto.setMessageBody(messageBody);
            MqManager.getInstance().registerMq(mfto, "mq-relay.example:2780", new MqManager.RegisterCallback() {
                @Override
                public void onSuccess(String sessionId) {
                    // The message callback is installed only after a successful registration, and
                    // again after each later success, including the re-registrations in
                    // sendCommand and send.
                    registerMsgCallback();
                    if (callback != null)
                        callback.onSucceed(sessionId);
                    Log.i(TAG, "在服务器上注册成功，sessionid：" + sessionId);
                }

                @Override
                public void onFailur(String error) {
                    if (callback != null)
                        callback.onFailure(0, error);
                    Log.e(TAG, "在服务器上注册登录失败：" + error);
                }
            });
        } catch (Exception e) {
            // Any exception while building the profile is only printed, and callback is not told.
            e.printStackTrace();
        }
    }

    /**
     * 发送数据到服务器
     *
     * @param commandName 发送命令
     */
    public void sendCommand(String commandName) {
        // Built before the try so a resend reuses the same envelope and message id.
        final MessageEntity ma = arrangeCommand(commandName);
        try {
            mqManager.sendMessage(ma);
        } catch (Exception e) {
            e.printStackTrace();
            // After a send failure the client registers again and resends once on success; if that
            // registration fails, the command is dropped.
            register(context, platform, userBean, new Callback() {
                @Override
                public void onSucceed(String result) {
                    try {
                        mqManager.sendMessage(ma);
                    } catch (EException eException) {
                        eException.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int result, String msg) {

                }
            });
        }
    }

    /**
     * 发送消息
     *
     * @param targetId    目标Id
     * @param senderDevId 发送方设备Id
     */
    public void send(String targetId, String senderDevId, Constant.MessageType messageType, final JSONObject messageBody) {
        final MessageEntity mfto = new MessageEntity();
        try {
            CommunicationMsgEntity clientCmd = new CommunicationMsgEntity();
            clientCmd.setTargetId(targetId);

            // Ids of at most 9 characters, or empty ones, get target type 0 plus the sender device
            // id when one is given; e.g. "12345" gives 0 and a 10-character id gives 1.
            if ("".equals(targetId) || targetId.length() <= 9) {
                clientCmd.setTargetType(0);
                if (!StringX.isNone(senderDevId)) {
                    clientCmd.setSenderDevId(senderDevId);
                }
            } else {
                clientCmd.setTargetType(1);
            }


            clientCmd.setMessageBody(messageBody.toString());
            clientCmd.setMessageType(messageType.toString());

            Gson gson = new Gson();
            String messageB = gson.toJson(clientCmd);
            mfto.setMessageId(SysX.getJavaUuid());
            mfto.setBodyCategory(MqManager.Constants.MsgBodyCategory.COMMUNICATION.toString());
            mfto.setDirection(MqManager.Constants.MsgDirection.TRANSMISSION.toString());
            mfto.setMessageBody(messageB);
            mqManager.sendMessage(mfto);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // Same recovery as sendCommand: mfto is final so the callback can resend this envelope
            // after registering again.
            register(context, platform, userBean, new Callback() {
                @Override
                public void onSucceed(String result) {
                    try {
                        mqManager.sendMessage(mfto);
                    } catch (EException eException) {
                        eException.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int result, String msg) {

                }
            });
        }
    }

    public void close() {
        if (mqManager != null) {
            mqManager.close();
        }
    }

    /**
     * 获取服务器保存的历史信息
     */
    public void handleHistory(Context context) {
        // Unlike sendCommand, a failure here is only printed and not retried.
        MessageEntity ma = arrangeCommand("GET_HISTORY_MESSAGES");
        try {
            mqManager.sendMessage(ma);
        } catch (EException | ERuntimeException e) {
            e.printStackTrace();
        }
    }

    private MessageEntity arrangeCommand(String commandName) {
        // Looked up from the context saved by register on every call.
        String deviceId = EagDevice.getUniqueID(context);
        MessageEntity ma = new MessageEntity();
        ma.setDirection(MqManager.Constants.MsgDirection.REQUEST.toString());
        ma.setBodyCategory(MqManager.Constants.MsgBodyCategory.COMMAND.toString());
        ma.setMessageId(SysX.getJavaUuid());
        CommunicationMsgEntity clientCmd = new CommunicationMsgEntity();
        clientCmd.setTargetId(myId);
        clientCmd.setSenderDevId(deviceId);
        clientCmd.setMessageType(Constant.MessageType.COMMAND.toString());
        // The command name travels as the plain body string, not as a JSON object.
        clientCmd.setMessageBody(commandName);
        Gson gson = new Gson();
        String messageBody = gson.toJson(clientCmd);
        ma.setMessageBody(messageBody);
        return ma;
    }

    private void onlineAutoDevicesR(List<MessageListener> listeners, List<NearClientEntity> autoDevices) {
        if (listeners != null && listeners.size() > 0)
            for (MessageListener listener : listeners) {
                listener.onlineAutoDevices(autoDevices);
            }
    }

    private void onAllMobileClientsR(List<MessageListener> listeners, List<MqClientEntity> clients) {
        if (listeners != null && listeners.size() > 0)
            for (MessageListener listener : listeners) {
                listener.onAllMobileClients(clients);
            }
    }

    /**
     * With no listener, the message is appended to cmnList and is delivered when registerListener
     * adds an onReceiveMessages listener.
     */
    private void onReceiveMessagesR(List<MessageListener> listeners, CommunicationMsgEntity clientCmd) {
        if (listeners != null && listeners.size() > 0) {
            EagLog.i("返回数据", "list:" + listeners);
            for (MessageListener listener : listeners) {
                EagLog.i("返回数据", "entryListener:" + clientCmd);
                listener.onReceiveMessages(clientCmd);
            }
        } else {
            EagLog.i("返回数据", "entryListener1:" + clientCmd + cmnList.size());
            this.cmnList.add(clientCmd);
        }
    }

    /**
     * Map keys are unique, so the list holds at most one listener: the one last registered under
     * commandName.
     */
    private List<MessageListener> entryListener(String commandName) {
        EagLog.i("指令", "entryListener" + commandName);
        EagLog.i("指令", "listenerMap：" + listenerMap.size());
        List<MessageListener> list = new ArrayList<>();
        for (Map.Entry<String, MessageListener> m : listenerMap.entrySet()) {
            if (m.getKey().equals(commandName)) {
                list.add(m.getValue());
            }
        }
        return list;
    }


    public void registerListener(String commandName, MessageListener listener) {
        // put replaces any listener already stored under this name, so each name has one listener
        // at a time.
        listenerMap.put(commandName, listener);
        EagLog.i("指令", "registerListener" + commandName + listenerMap.size());
        // Buffered messages are delivered in arrival order to the new listener, then the buffer is
        // cleared.
        if (commandName.equals("onReceiveMessages")) {
            if (!cmnList.isEmpty()) {
                for (CommunicationMsgEntity cmn : cmnList) {
                    onReceiveMessagesR(entryListener("onReceiveMessages"), cmn);
                }
                cmnList.clear();
            }
        }
    }

    /** Removes the listener if it is still the one registered under commandName. */
    public void unregisterListener(String commandName, MessageListener listener) {
        listenerMap.remove(commandName, listener);
    }

    /**
     * Declared here but created in the constructor; neither collection is synchronized.
     */
    private Map<String, MessageListener> listenerMap;
    private List<CommunicationMsgEntity> cmnList;

    /**
     * Each listener is stored under one callback name and receives only the method with that name;
     * e.g. one stored under onlineAutoDevices gets only onlineAutoDevices calls.
     */
    public interface MessageListener {
        void onReceiveMessages(CommunicationMsgEntity cmnce);

        void onAllMobileClients(List<MqClientEntity> list);

        void onlineAutoDevices(List<NearClientEntity> list);
    }
}
