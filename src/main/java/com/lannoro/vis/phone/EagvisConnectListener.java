/*
 * Phone-side receive callback: once listening starts, it sends a handshake to the car screen and
 * then relays incoming messages, stream chunks and failures to the IConnectEagvis it was given.
 * The handshake uses the command "client_shake_hands" with the client's info as a JSON body.
 * ClientUtils.isConnected is set only when the handshake request reaches ENDING.
 */
package com.lannoro.vis.phone;

import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.common.IReceiveThread;
import com.lannoro.vis.common.IRequestProgress;
import com.lannoro.vis.entity.ClientEntity;
import com.lannoro.vis.entity.MessageHeaderEntity;

/**
 * 手机端监听启动后向车智屏握手，并把收到的消息转给连接回调
 */
public class EagvisConnectListener implements IReceiveThread {
    private final ClientUtils clientUtils;
    private final IConnectEagvis connection;
    private final ClientEntity clientInfo;

    public EagvisConnectListener(ClientUtils clientUtils, IConnectEagvis connection, ClientEntity clientInfo) {
        this.clientUtils = clientUtils;
        this.connection = connection;
        this.clientInfo = clientInfo;
    }

    @Override
    public void startListen(int port) {
        // The port is stored before serializing, so the handshake body carries the port this phone
        // is listening on.
        clientInfo.setClientPort(port);
        MessageHeaderEntity shakeHands = new MessageHeaderEntity();
        shakeHands.setMessageBodyType(EagvisEnum.MessageBodyType.JSON);
        shakeHands.setExecutorType(EagvisEnum.ExecutorType.NONE);
        shakeHands.setCommandText("client_shake_hands");
        shakeHands.setMessageBody(clientInfo.toJsonObject().toString());
        clientUtils.requestEagvis(shakeHands, new IRequestProgress() {
            @Override
            public void requestProgress(EagvisEnum.RequestProgress progress, String info) {
                // ENDING counts as success, and the flag is set before onConnect so handlers
                // already see it. EXCEPTION and TIME_OUT report failure; every other stage is
                // ignored.
                if (progress == EagvisEnum.RequestProgress.ENDING) {
                    clientUtils.isConnected = true;
                    connection.onConnect(true, info);
                } else if (progress == EagvisEnum.RequestProgress.EXCEPTION || progress == EagvisEnum.RequestProgress.TIME_OUT) {
                    connection.onConnect(false, info);
                }
            }
        });
    }

    @Override
    public void completeReceiving(String remoteIp, MessageHeaderEntity messageHeader) {
        connection.onReceiveCommand(remoteIp, messageHeader);
    }

    @Override
    public void onReceiveStream(String remoteIp, MessageHeaderEntity messageHeader, int streamFlag, byte[] bytes) {
        connection.onReceiveStream(remoteIp, messageHeader, streamFlag, bytes);
    }

    @Override
    public void failureReceiving(String info) {
        connection.onFailure(info);
    }
}
