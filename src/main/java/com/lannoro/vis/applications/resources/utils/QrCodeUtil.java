/*
 * Shortcut for a square QR code: passes one size for both sides to EncodingUtils, keeping its
 * null-on-failure result.
 */
package com.lannoro.vis.applications.resources.utils;

import android.graphics.Bitmap;

/**
 * 正方形带 logo 的二维码
 */
public class QrCodeUtil {

    public static Bitmap createQRCodeWithLogo(String content, int size, Bitmap logo) {
        return EncodingUtils.createQRCode(content, size, size, logo);
    }
}
