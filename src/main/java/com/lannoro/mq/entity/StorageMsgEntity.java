/*
 * Holds the message envelope the server stores and forwards, with field names used as JSON keys. A
 * sender fills in the uuid, target, type and body, and the server fills in senderId and sentTime.
 * targetId and targetType have setters but no getters, so only toString exposes them here.
 */
package com.lannoro.mq.entity;

/**
 * 服务器存储/转发的消息体（Gson 序列化，字段名即 JSON 键）
 */
public class StorageMsgEntity {

	private String uuid; //消息ID

	private String targetId; //目标ID：用户ID（9位）或设备ID

	private int targetType; //0：用户，1：设备

	private String senderId; //发送方ID，由服务器填写

	private long sentTime; //发送时间（秒），由服务器填写

	private String messageType; //Constant.MessageType

	private String messageBody; //消息内容（JSON字符串）

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}

	/**
	 * Prints every field, including the two target fields that have no getters, which makes it the
	 * only way to see them in logs.
	 */
	@Override
	public String toString() {
		return "{uuid=" + uuid + ", targetId=" + targetId + ", targetType=" + targetType
				+ ", senderId=" + senderId + ", sentTime=" + sentTime
				+ ", messageType=" + messageType + ", messageBody=" + messageBody + "}";
	}
}
