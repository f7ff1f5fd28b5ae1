/*
 * Thin wrapper that delegates MD5 hashing of text to ShopDevice.getMD5.
 */
package com.lannoro.vis.services.apcontrolservice.general;

import com.lannoro.vis.applications.resources.utils.ShopDevice;

/**
 * MD5 摘要
 */
public class MD5Util {
    // 小写十六进制的 MD5
    public static String md5Encode(String text) {
        return ShopDevice.getMD5(text, false);
    }
}
