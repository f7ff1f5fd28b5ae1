package com.lannoro.mq.entity;

/**
 * 在线（附近）的车机设备，GET_ONLINE_DEVICES 返回的每一项。
 * 代码中未读取任何字段。
 */
public class NearClientEntity {
}
