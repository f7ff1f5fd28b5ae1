/*
 * Small string helpers for numeric checks and splitting command text.
 */
package com.lannoro.vis.utils;

/**
 * 通用工具
 */
public class EagvisUtils {
    /** 是否为非空的纯数字串 */
    public static boolean isNumeric(String str) {
        // Accepts "12" and "3.5"; rejects "-1", ".5", "1e3" and "".
        return str != null && str.matches("\\d+(\\.\\d+)?");
    }

    /** "命令:JSON" 拆成 [命令, JSON] */
    public static String[] toCommands(String text) {
        // A limit of 2 splits only at the first colon: "a:b:c" gives ["a", "b:c"], and text
        // without a colon gives [text, ""].
        String[] parts = text.split(":", 2);
        return parts.length == 2 ? parts : new String[]{parts[0], ""};
    }
}
