package com.lannoro.vis.applications.resources.mq.inferfaces;

import com.lannoro.vis.applications.resources.mq.model.Record;

/**
 * MQ 消息发送成功回调
 */

public interface MqSendCallBack {
    /**
     * 更新界面，
     */
    public void refreshUI(Record record);

    /**
     * 更新发送成功的Record
     */
    void setRecord(Record record);
}
