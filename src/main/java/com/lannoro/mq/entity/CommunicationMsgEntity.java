/*
 * Communication message that adds target and sender device ids to StorageMsgEntity and exposes the
 * inherited uuid as messageId, so both names read and write one value.
 */
package com.lannoro.mq.entity;

public class CommunicationMsgEntity extends StorageMsgEntity {

	private String targetDevId; //目标设备标识ID
	
	private String senderDevId; //发送设备标识ID

	public String getTargetDevId() {
		return targetDevId;
	}

	public void setTargetDevId(String targetDevId) {
		this.targetDevId = targetDevId;
	}

	public String getSenderDevId() {
		return senderDevId;
	}

	public void setSenderDevId(String senderDevId) {
		this.senderDevId = senderDevId;
	}
	
	public String getMessageId() {
		return super.getUuid();
	}
	
	public void setMessageId(String messageId) {
		super.setUuid(messageId);
	}
	
}
