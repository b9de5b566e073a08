/*
 * Formats a publish time that comes as a date-time string, with or without seconds, or as a digit
 * string of epoch milliseconds. The result uses the caller's pattern, and blank or unparseable
 * input gives an empty string.
 */
package com.taltedex.calendar.weather.entities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 发布时间的格式化：接受 "yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm" 或毫秒数，解析失败返回 ""。
 */
public class TimeFormatUtils {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};

    public static String formatTime(String time, String pattern) {
        if (time == null || time.trim().length() == 0) {
            return "";
        }
        String text = time.trim();
        Date date = null;
        // Ten or more digits are read as epoch milliseconds, e.g. "1700000000000". A shorter digit
        // run falls through to the patterns and fails there.
        if (text.matches("\\d{10,}")) {
            date = new Date(Long.parseLong(text));
        } else {
            // The seconds pattern is tried first. Non-lenient parsing rejects out-of-range fields
            // such as month 13, and the first pattern that parses stops the loop.
            for (String p : PATTERNS) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(p, Locale.US);
                    format.setLenient(false);
                    date = format.parse(text);
                    break;
                } catch (Exception e) {
                    date = null;
                }
            }
        }
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
