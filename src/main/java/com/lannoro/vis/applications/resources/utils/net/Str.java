/*
 * Static helpers for checking and extracting digits, normalising path endings, pulling web links
 * out of text and building random strings. They keep no state. isNumber is the shared building
 * block: getNumbers uses it on one-character pieces, and Webservice calls it before parsing a SOAP
 * fault code as an int.
 */
package com.lannoro.vis.applications.resources.utils.net;

import java.io.File;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/** 字符串操作类 */

public final class Str {
    /**
     * @return 是否是数字
     */
    public static boolean isNumber(String text) {
        // An empty string passes as a number because the loop never runs, and null throws
        // NullPointerException. Character.isDigit also accepts non-ASCII Unicode digits.
        int size = text.length();
        for (int i = 0; i < size; i++) {
            if (!Character.isDigit(text.charAt(i)))
                return false;
        }
        return true;
    }

    /** 添加尾符 */
    public static String endOfSeparator(String path) {
        // Null is treated as empty, and a separator is appended unless the last character already
        // is one. With "/", "a/b" has lastIndexOf 1 < 2 and becomes "a/b/", while "a/b/" gives 3 <
        // 3, which is false, so it is returned unchanged. An empty path gives -1 < -1, also false,
        // so it stays empty.
        return (path != null ? path : "").lastIndexOf(File.separator) < ((path != null ? path : "").length() - 1)
                ? (path != null ? path : "") + File.separator : (path != null ? path : "");
    }

    /** 获取数字 */
    public static String getNumbers(String number) {
        String result = "";
        // Stops at the first non-digit, so only the leading run is kept: "123ab45" gives "123" and
        // "ab12" gives an empty string. Null throws.
        for (int i = 0; i < number.length(); i++) {
            String data = number.substring(i, i + 1);
            if (!isNumber(data))
                break;
            result += data;
        }
        return result;
    }

    /** A character that cannot appear in a URL. */
    private static final String URL_END = "[^A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]";

    /** 增加过滤URL的方法 */
    public static Set<String> findUrl(String string) {
        try {
            // A HashSet, so a link found twice is kept once and the order is lost.
            Set<String> tempUrl = new HashSet<String>();// 用来保存HttpUrl的set
            // Each link runs up to the first character that cannot be part of a URL.
            for (int i = string.indexOf("http://"); i > -1; i = string.indexOf("http://", i + 1)) {
                String http = string.substring(i).split(URL_END)[0];
                if (http == null || http.equals("")) {

                } else
                    tempUrl.add(http);
            }
            for (int i = string.indexOf("https://"); i > -1; i = string.indexOf("https://", i + 1)) {
                String http = string.substring(i).split(URL_END)[0];
                if (http == null || http.equals("")) {

                } else
                    tempUrl.add(http);
            }

            return tempUrl;
        } catch (Exception e) {
            // A null input throws inside the try, so the caller gets null rather than an
            // exception.
            e.printStackTrace();
            return null;
        }
    }

    /** 获取随机数格式 */
    public static String getRandom(String source, int lenth) {
        try {
            Random random = new Random();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < lenth; i++) {
                // Characters are drawn independently and uniformly from source, so repeats are
                // possible. An empty source makes nextInt(0) throw and the method returns null,
                // and a length of zero or less gives an empty string.
                int number = random.nextInt(source.length());
                sb.append(source.charAt(number));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
