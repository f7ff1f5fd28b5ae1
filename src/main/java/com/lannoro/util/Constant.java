/*
 * App-wide constants: a socket action suffix, device platforms and kinds of message content.
 */
package com.lannoro.util;

/**
 * 常量接口
 */

public interface Constant {

    String CONNECT_SOCKET_ACTION = ".connect.SOCKET_ACTION";

    /**
     * 设备平台
     */
    enum Platform {
        AUTO, MOBILE, TV
    }

    /**
     * 消息类型
     */
    enum MessageType {
        TEXT, COMMAND, URL, FACE, IMAGE, VIDEO, VOICE, MUSIC, DOC, LOCATION, SHARE
    }
}
