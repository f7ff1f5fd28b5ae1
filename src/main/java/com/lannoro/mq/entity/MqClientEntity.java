/*
 * Describes a client registering with the MQ server: app group, platform, user, credentials,
 * profile, OS, device and coordinates. Every field has only a setter and no getter, so code here
 * can fill an instance in but cannot read it back.
 */
package com.lannoro.mq.entity;

/**
 * 在 MQ 服务器上注册的客户端（注册消息体；GET_ALL_CLIENTS 返回的每一项）
 */
public class MqClientEntity {

	private String appId; //分组ID
	private String platForm; //MOBILE / AUTO
	private String lannoroId; //用户ID
	private String password;
	private String nickName;
	private String photoUrl;
	private String osName;
	private String osVertion;
	private String deviceId; //设备唯一标识
	/**
	 * Coordinates are kept as strings, not as numbers.
	 */
	private String longitude;
	private String latitude;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setPlatForm(String platForm) {
		this.platForm = platForm;
	}

	public void setLannoroId(String lannoroId) {
		this.lannoroId = lannoroId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public void setOsVertion(String osVertion) {
		this.osVertion = osVertion;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
