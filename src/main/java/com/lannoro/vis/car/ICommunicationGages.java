/*
 * Callback for CommunicationGates: received commands and streams with their parsed headers,
 * service connect and disconnect, and, through IRequestProgress, progress of outgoing requests.
 */
package com.lannoro.vis.car;

import com.lannoro.vis.common.IRequestProgress;
import com.lannoro.vis.entity.MessageHeaderEntity;

/**
 * 通信入口回调：收到的命令、数据流、服务连接状态及请求进度
 */
public interface ICommunicationGages extends IRequestProgress {
    void onReceiveCommand(String clientIp, MessageHeaderEntity messageHeader);

    void onReceiveStream(String clientIp, MessageHeaderEntity messageHeader, int streamFlag, byte[] data);

    void onServiceConnected();

    void onServiceDisconnected();
}
