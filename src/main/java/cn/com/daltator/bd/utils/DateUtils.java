/*
 * Formats the current time with a given pattern and compares two date strings parsed with one
 * pattern, all in the JVM's default time zone.
 */
package cn.com.daltator.bd.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具：SimpleDateFormat线程不安全，每次调用新建
 */
public class DateUtils {

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    //数据日期格式，例如20201231
    public static final String DATA_DATE_FORMAT = "yyyyMMdd";

    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * 当前数据日期，例如20201231
     */
    public static long getCurrentDate() {
        // Parsing the digits as a long keeps dates comparable as numbers: 20201231 < 20210101.
        return Long.parseLong(getCurrentDate(DATA_DATE_FORMAT));
    }

    public static String currentTime() {
        return getCurrentDate(DATE_TIME_FORMAT);
    }

    /**
     * date晚于compareDate时为true，两者按pattern解析
     */
    public static boolean after(String date, String compareDate, String pattern) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Equal instants return false here and in before; trailing text after the pattern is
        // ignored, and a string that does not match throws ParseException.
        return sdf.parse(date).after(sdf.parse(compareDate));
    }

    /**
     * date早于compareDate时为true，两者按pattern解析
     */
    public static boolean before(String date, String compareDate, String pattern) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.parse(date).before(sdf.parse(compareDate));
    }
}
