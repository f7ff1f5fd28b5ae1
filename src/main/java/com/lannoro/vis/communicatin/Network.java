/*
 * Watches a communication gate for commands and answers an "EAGVIS_APP_INFO" command by sending
 * the app list as JSON back to the client that asked. startMonitor creates the gate with
 * receiveCallback, and incoming commands flow through onReceiveCommand to handleEagvisAppInfo and
 * then request. The sender's address is shared through the clientIpAddress field, which
 * onReceiveCommand writes before request reads it.
 */
package com.lannoro.vis.communicatin;

import android.text.TextUtils;

import com.lannoro.vis.car.CommunicationGates;
import com.lannoro.vis.car.ICommunicationGages;
import com.lannoro.vis.common.EagvisConstants;
import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.entity.MessageHeaderEntity;
import com.lannoro.vis.services.applicationservice.entity.AppInfo;
import com.lannoro.vis.utils.AppInfos;
import com.lannoro.vis.utils.EagLog;
import com.google.gson.Gson;

import java.util.List;

public class Network {

    private static final String TAG = "Network";
    private int bindServiceCount = 3;
    /**
     * Stays null until startMonitor runs, and request dereferences it; commands only arrive
     * through the callback given to this gate, so request is reached only after it is set.
     */
    private CommunicationGates comGates;

    public void startMonitor(){
        String executorAction = "com.lannoro.vis.services.applicationservice";
        String executorCategory = "android.intent.category.DEFAULT";
        // receiveCallback is already set here because field initializers run when the Network
        // object is built.
        comGates = new CommunicationGates(executorAction,executorCategory,receiveCallback);

    }


    ICommunicationGages receiveCallback = new ICommunicationGages(){
        @Override
        public void onServiceConnected() {
            EagLog.i(EagvisConstants.TAG_(this),"onServiceConnected");
        }

        @Override
        public void onServiceDisconnected() { // 后台服务断开后
            EagLog.i(EagvisConstants.TAG_(this),"onServiceDisconnected");
        }

        @Override
        public void onReceiveCommand(final String clientIP,final MessageHeaderEntity entity) { // 接收到的结构化命令
            // TextUtils.isEmpty is true for both null and "", so commands without text are dropped
            // before the sender address is stored.
            if(TextUtils.isEmpty(entity.getCommandText())){
                return;
            }
            EagLog.e("TagTel","接受的数据为------: "+entity.getMessageBody());

            // the client the command came from is used as the reply target
            clientIpAddress = clientIP;
            String executorName = entity.getCommandText();
            // Any command text other than the single case falls through and is ignored.
            switch (executorName){
                case "EAGVIS_APP_INFO":
                    handleEagvisAppInfo();
                    break;
            }

        }

        @Override
        public void onReceiveStream(String clientIP,MessageHeaderEntity entity, int tag, byte[] data) { // 接收到的二进制数据流

        }

        @Override
        public void requestProgress(EagvisEnum.RequestProgress progress, String msg) {

        }
    };

    private void handleEagvisAppInfo() {

        List<AppInfo> eagvisApp = AppInfos.getEagvisApp();
        // Gson turns the list into a JSON array, for example "[]" when it is empty.
        String sendData = new Gson().toJson(eagvisApp);
        request(sendData);
    }

    private String clientIpAddress;
    private void request(String sendData) {

        StringBuilder data = new StringBuilder();
        // The payload is put in raw, so it must already be valid JSON; with "[]" the message
        // becomes {"EAGVIS":"EagvisAppInfo","data":[]}.
        data.append("{\"EAGVIS\":\"EagvisAppInfo\"");

        data.append(",");
        data.append("\"data\":"+sendData+"}");
        EagLog.e("Network", data.toString());
        EagLog.e("Network", clientIpAddress);
        MessageHeaderEntity entity = new MessageHeaderEntity();
        entity.setMessageBodyType(EagvisEnum.MessageBodyType.JSON);
        // The reply uses the same action and category that startMonitor registered, but a
        // different command text.
        entity.setExecutorAction("com.lannoro.vis.services.applicationservice");
        entity.setExecutorCategory("android.intent.category.DEFAULT");
        entity.setExecutorType(EagvisEnum.ExecutorType.SERVICE);
        entity.setCommandText("get_client_eagvis_appinfo");
        entity.setMessageBody(data.toString());

        // The reply goes to the most recent command sender, and this callback only logs any
        // command the client sends back.
        comGates.requestClient(clientIpAddress, entity, new ICommunicationGages() {
            @Override
            public void onServiceConnected() {
                EagLog.i(EagvisConstants.TAG_(this),"onServiceConnected");
            }

            @Override
            public void onServiceDisconnected() { // 后台服务断开后
                EagLog.i(EagvisConstants.TAG_(this),"onServiceDisconnected");
            }

            @Override
            public void onReceiveCommand(String clientIP, MessageHeaderEntity entity) {
                String info = "收到 "+clientIP+" json 数据："+entity.getMessageBody()+",指令："+entity.getCommandText();
                EagLog.i(EagvisConstants.TAG_(this),info);
            }

            @Override
            public void onReceiveStream(String clientIP, MessageHeaderEntity messageHeader, int dataType, byte[] bytes) {

            }

            @Override
            public void requestProgress(EagvisEnum.RequestProgress requestProgress, String errorCode) {

            }
        });
    }


}
