/*
 * Static bridge between this service and the CommunicationGates module. startMonitor builds the
 * gates object for ApControlService's action and the default category, and registers one shared
 * callback. request wraps a JSON string in a MessageHeaderEntity and routes it through those gates
 * to a client IP. The callback only logs incoming commands and connect/disconnect events and
 * leaves progress and stream callbacks empty. startMonitor must run before request, because
 * request uses the comGates field it sets.
 */
package com.lannoro.vis.services.apcontrolservice;

import android.text.TextUtils;

import com.lannoro.vis.car.CommunicationGates;
import com.lannoro.vis.car.ICommunicationGages;
import com.lannoro.vis.common.EagvisConstants;
import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.entity.MessageHeaderEntity;
import com.lannoro.vis.utils.EagLog;

//用于车机之间的通信
public class ApCommunication {
    /**
     * Stays null until startMonitor assigns it.
     */
    private static CommunicationGates comGates;//通信模块

    //接收回调监听
    static ICommunicationGages receiveCallback = new ICommunicationGages() {
        @Override
        public void onReceiveCommand(final String clientIpAddress, final MessageHeaderEntity messageObj) {//请求接收
            // Messages with null or empty command text are dropped without being logged.
            if (TextUtils.isEmpty(messageObj.getCommandText()))  return;

            EagLog.i(EagvisConstants.TAG_(this), "收到 " + clientIpAddress + " 命令：" + messageObj);
        }

        @Override
        public void onServiceConnected() {//CommunicationGates服务被连接
            EagLog.i(EagvisConstants.TAG_(this), "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected() {//CommunicationGates服务断开
            EagLog.i(EagvisConstants.TAG_(this), "onServiceDisconnected");
        }

        @Override
        public void requestProgress(EagvisEnum.RequestProgress progress, String message) {

        }

        @Override
        public void onReceiveStream(String clientAddress, MessageHeaderEntity messageObj, int streamLength, byte[] stream) {

        }
    };

    /*
    开始监听来自CommunicationGates服务的消息
     */
    public static void startMonitor() {
        // Each call replaces the previous gates object; the same receiveCallback instance is
        // reused every time.
        comGates = new CommunicationGates("com.lannoro.vis.services.apcontrolservice.ApControlService",
                "android.intent.category.DEFAULT", receiveCallback);
    }

    /*
    向客户端发送请求
     */
    public static void request(String clientIpAddress,String jsonStr){
        MessageHeaderEntity eagReq = new MessageHeaderEntity();
        eagReq.setMessageBodyType(EagvisEnum.MessageBodyType.JSON);// 发送类型为“json文本”
        eagReq.setExecutorAction("com.lannoro.vis.services.apcontrolservice.ApControlService");
        eagReq.setExecutorCategory("android.intent.category.DEFAULT");
        eagReq.setExecutorType(EagvisEnum.ExecutorType.SERVICE);
        // The command text is fixed, so every request asks for the client's unique identifier,
        // whatever jsonStr contains.
        eagReq.setCommandText("get_client_uniqueidentifier");// 命令：请求app设备唯一标示
        eagReq.setMessageBody(jsonStr.toString());

        // 发送给CommunicationGates中转
        comGates.requestClient(clientIpAddress, eagReq, receiveCallback);
    }
}
