/*
 * Callbacks a receiving thread calls: listening started on a port, a whole message, a stream
 * chunk, or failure.
 */
package com.lannoro.vis.common;

import com.lannoro.vis.entity.MessageHeaderEntity;

/**
 * 监听与接收数据的回调
 */
public interface IReceiveThread {
    void failureReceiving(String info);

    void completeReceiving(String remoteIp, MessageHeaderEntity messageHeader);

    void onReceiveStream(String remoteIp, MessageHeaderEntity messageHeader, int streamFlag, byte[] bytes);

    void startListen(int port);
}
