package com.lannoro.vis.utils;

/**
 * 套接字字节工具
 */
public class SocketUtils {
    /** a 的前 aLen 个字节接上 b 的前 bLen 个字节 */
    public static byte[] byteMerger(byte[] a, int aLen, byte[] b, int bLen) {
        byte[] merged = new byte[aLen + bLen];
        System.arraycopy(a, 0, merged, 0, aLen);
        System.arraycopy(b, 0, merged, aLen, bLen);
        return merged;
    }
}
