/*
 * Shared socket port, chunk size and header length, plus a log-tag helper.
 */
package com.lannoro.vis.common;

/**
 * 常量
 */
public class EagvisConstants {
    /** 车智屏 TCP 监听端口（手机的发现端口是 20181） */
    public static int ServerSocketPort = 20180;
    /** 每次读写的块大小 */
    public static int SOCKET_STREAM_LENGTH = 102400;
    /** 头信息固定长度 */
    public static int HEAD_INFOS_LENGTH = 512;

    /** 日志标签：对象、类或字符串 */
    public static String TAG_(Object o) {
        if (o instanceof String) {
            return (String) o;
        }
        // A String is used as-is; a Class or any other object gives "Eagvis-" plus the simple
        // class name, e.g. "Eagvis-EagEntity".
        Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
        return "Eagvis-" + c.getSimpleName();
    }
}
