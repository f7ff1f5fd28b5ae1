/*
 * Phone-side callbacks: the handshake result, commands and stream chunks from the car screen, and
 * failures.
 */
package com.lannoro.vis.phone;

import com.lannoro.vis.entity.MessageHeaderEntity;

/**
 * 手机端连接车智屏的回调
 */
public interface IConnectEagvis {
    /** 握手结果 */
    void onConnect(boolean connected, String info);

    void onReceiveCommand(String eagvisIp, MessageHeaderEntity messageHeader);

    void onReceiveStream(String eagvisIp, MessageHeaderEntity messageHeader, int streamFlag, byte[] bytes);

    void onFailure(String info);
}
