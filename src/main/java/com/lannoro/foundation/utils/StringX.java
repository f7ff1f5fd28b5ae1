/*
 * String helpers: an emptiness test that treats null and zero length alike, and a separator-ending
 * helper that simply hands off to Str.endOfSeparator.
 */
package com.lannoro.foundation.utils;

import com.lannoro.vis.applications.resources.utils.net.Str;

/**
 * 字符串工具
 */
public final class StringX {

    /** null 或 "" */
    public static boolean isNone(String str) {
        return str == null || str.length() == 0;
    }

    /** 添加尾符（同 Str.endOfSeparator） */
    public static String endOfSeparator(String path) {
        return Str.endOfSeparator(path);
    }
}
