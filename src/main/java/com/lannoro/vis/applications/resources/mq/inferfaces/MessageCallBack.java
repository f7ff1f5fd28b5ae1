package com.lannoro.vis.applications.resources.mq.inferfaces;

import com.lannoro.mq.entity.CommunicationMsgEntity;

/**
 * 推送消息回调
 *
 */
public interface MessageCallBack {
    /**
     * 消息接收成功
     */
     void onSuccess(CommunicationMsgEntity communicationMsgEntity);
}
