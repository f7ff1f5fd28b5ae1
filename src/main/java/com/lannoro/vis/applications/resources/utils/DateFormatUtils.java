/*
 * Parses chat timestamps in one fixed pattern, both to decide whether a gap warrants a time label
 * and to format that label.
 */
package com.lannoro.vis.applications.resources.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 聊天时间的判断与显示（时间串格式 yyyy-MM-dd HH:mm:ss）
 */
public class DateFormatUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    /** 距上次显示的时间超过 5 分钟才再显示时间 */
    private static final long INTERVAL = 5 * 60 * 1000;

    /**
     * @return 是否需要再显示一次时间
     */
    public static boolean getCurrentTime(String lastTime, String nowTime) throws ParseException {
        // The gap must be strictly more than five minutes: 10:00:00 to 10:05:00 is exactly 300000
        // ms and returns false, while 10:05:01 returns true. Unparseable text throws
        // ParseException.
        SimpleDateFormat format = new SimpleDateFormat(PATTERN);
        return format.parse(nowTime).getTime() - format.parse(lastTime).getTime() > INTERVAL;
    }

    /**
     * 当天的只显示时分，其余显示日期和时分；无法解析时为空
     */
    public static String getTime(String time) {
        // Compares calendar days as formatted strings in the device time zone. Any failure,
        // including null input, yields the empty string.
        try {
            Date date = new SimpleDateFormat(PATTERN).parse(time);
            String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
            boolean today = day.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm").format(date);
        } catch (Exception e) {
            return "";
        }
    }
}
