/*
 * Connects a component to the shared communication service and relays messages for one action and
 * category to a callback. The constructor starts binding. Once connected, the service reference is
 * stored and the receiver stub is registered under executorAction and executorCategory, so
 * incoming commands and streams arrive as JSON strings, become MessageHeaderEntity objects and go
 * to the callback. requestClient and getEagvisClients rely on that reference; without it they
 * report the client offline or return an empty object.
 */
package com.lannoro.vis.car;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lannoro.vis.car.communication.ICommunicationService;
import com.lannoro.vis.car.communication.IRemoteReceiveCallback;
import com.lannoro.vis.common.EagvisConstants;
import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.common.IRequestProgress;
import com.lannoro.vis.entity.MessageHeaderEntity;
import com.lannoro.vis.utils.EagLog;
import com.lannoro.vis.utils.SocketManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通信入口：绑定通信服务，按 action + category 注册接收器，并向手机发送请求。
 */
public class CommunicationGates {
    private static final String SERVICE_CLASS = "com.lannoro.vis.services.communicationservice.CommunicationService";

    private final String executorAction;
    private final String executorCategory;
    private final ICommunicationGages callback;
    /**
     * Null until onServiceConnected, and null again after onServiceDisconnected.
     */
    private ICommunicationService service;

    /**
     * Handed to the service as a binder; each method null-checks callback because the constructor
     * accepts null.
     */
    private final IRemoteReceiveCallback.Stub receiver = new IRemoteReceiveCallback.Stub() {
        @Override
        public void onReceiveCommand(String remoteIp, String wholeMessage) {
            if (callback != null) callback.onReceiveCommand(remoteIp, toHeader(wholeMessage));
        }

        @Override
        public void onReceiveStream(String remoteIp, String wholeMessage, int streamFlag, byte[] data) {
            if (callback != null) callback.onReceiveStream(remoteIp, toHeader(wholeMessage), streamFlag, data);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ICommunicationService.Stub.asInterface(binder);
            try {
                // Registration runs on every connection, so after the service reconnects the
                // receiver is registered again.
                service.registerReceiver(executorAction, executorCategory, receiver);
            } catch (RemoteException e) {
                EagLog.e(EagvisConstants.TAG_(this), "注册接收器失败：" + e);
            }
            // Called even when registration failed; that failure only shows in the log.
            if (callback != null) callback.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            if (callback != null) callback.onServiceDisconnected();
        }
    };

    public CommunicationGates(String executorAction, String executorCategory, ICommunicationGages callback) {
        this.executorAction = executorAction;
        this.executorCategory = executorCategory;
        this.callback = callback;
        EagvisApplication app = EagvisApplication.getInstance();
        // convertComponetName resolves to this app's own package plus SERVICE_CLASS; its first
        // argument does not change the result.
        Intent intent = new Intent().setComponent(app.convertComponetName("com.lannoro.vis.services.communicationservice", SERVICE_CLASS));
        // Binding is asynchronous: service stays null until onServiceConnected runs, so calls made
        // right after construction find no service. BIND_AUTO_CREATE starts the service if it is
        // not running.
        app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /** 向手机发送请求，端口取自握手时登记的端口 */
    public void requestClient(String clientIp, MessageHeaderEntity messageHeader, final ICommunicationGages progress) {
        // -1 means unknown: it stays so when the service is not connected or the lookup throws,
        // and the check below then reports the client offline.
        int port = -1;
        try {
            if (service != null) port = service.getClientPort(clientIp);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Wraps the caller's listener so a null one is tolerated, both in the offline report below
        // and when handed to SocketManager.
        IRequestProgress request = new IRequestProgress() {
            @Override
            public void requestProgress(EagvisEnum.RequestProgress p, String info) {
                if (progress != null) progress.requestProgress(p, info);
            }
        };
        if (port < 0) {
            request.requestProgress(EagvisEnum.RequestProgress.EXCEPTION, "客户端不在线：" + clientIp);
            return;
        }
        // With a known port, the message goes out through the shared SocketManager, with request
        // passed along for progress reports.
        SocketManager.getInstance().send(clientIp, port, messageHeader, request);
    }

    /** 在线客户端：ip → 客户端 JSON */
    public JSONObject getEagvisClients() {
        try {
            // The service returns the client map as a JSON string; a remote failure or a parse
            // error falls back to an empty object, the same as when not connected.
            if (service != null) return new JSONObject(service.getEagvisClients());
        } catch (RemoteException | JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    private static MessageHeaderEntity toHeader(String wholeMessage) {
        MessageHeaderEntity header = new MessageHeaderEntity();
        try {
            // On a parse failure the header stays as freshly constructed and is still delivered to
            // the callback.
            header.setDeclaredFields(new JSONObject(wholeMessage));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return header;
    }
}
