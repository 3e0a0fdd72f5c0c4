package com.talviren.clouddocumentary.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期时间格式化工具
 */
public class DateStampUtils {

    /**
     * 转换成本地时间戳（加上默认时区的偏移）
     * @param systemTime 系统时间
     * @return 本地时间戳
     */
    public static long toLocalMillis(long systemTime) {
        TimeZone tz = TimeZone.getDefault();
        // The raw offset leaves out daylight saving, so the shift is the same all year. UTC+8 adds
        // 28,800,000 ms.
        return systemTime + tz.getRawOffset();
    }


    /**
     * 将时间戳格式化为自定义格式的日期
     * @param pattern 格式字符串
     * @return 格式化的日期字符串
     */
    public static String formatMillis(long millis, String pattern) {
        // A new SimpleDateFormat per call, because instances are not thread-safe. It formats in
        // the default time zone.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(millis);
    }
    /**
     * 格式化默认日期（yyyy-MM-dd）
     * @param date 格式化的日期时间
     * @return 格式化的日期
     */
    public static String formatDate(Date date) {
        return formatDate(date, "yyyy-MM-dd");
    }
    /**
     * 按指定格式格式化日期
     * @param date 格式化的日期时间
     * @param format 格式化字符串
     * @return 格式化的日期
     */
    public static String formatDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
    /**
     * 将时间戳转换为相对现在的日期（如：刚刚、5分钟前、15:30、昨天15:36、09-18 15:07）
     * @param millis 格式化时间戳
     * @return 相对现在的相对日期
     */
	public static String formatRelative(long millis) {
        // The timestamp is compared with the current Calendar and formatted as it is; both apply
        // the default zone.
        long time = millis;
        String showTime;

        Calendar current = Calendar.getInstance();

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(time);
        // Today/yesterday/day-before labels apply only inside the current month. A date in the
        // previous month falls through to "MM-dd HH:mm".
        if (current.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            if (current.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                if (current.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                    // 今天
                    long ms = Math.abs(new Date().getTime() - time);
                    if (ms<3600000L){
                        // 一小时内显示几分钟前
                        int mins=(int)((ms/1000)/60);
                        if (mins<1){
                            showTime="刚刚";
                        }else {
                            showTime=mins+"分钟前";
                        }
                    }else {
                        showTime = formatMillis(time, "HH:mm");
                    }
                } else {
                    // current is mutated here, stepping back one day for each comparison. Only the
                    // day of month is compared.
                    current.add(Calendar.DATE, -1);
                    if (current.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                        // 昨天
                        showTime = "昨天" + formatMillis(time, "HH:mm");
                    } else {
                        // 2天前
                        current.add(Calendar.DATE, -1);
                        if (current.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                            showTime="前天"+formatMillis(time, "HH:mm");
                        }else{
                            showTime = formatMillis(time, "MM-dd HH:mm");
                        }
                    }
                }
            } else {
                showTime = formatMillis(time, "MM-dd HH:mm");
            }
        } else {
            // Dates from another year show the date without a time.
            showTime = formatMillis(time, "yyyy-MM-dd");
        }
        return showTime;
    }
    /**
     * 将时间戳按默认时区以指定格式格式化
     * @param millis 格式化时间戳
     * @param pattern 格式字符串
     * @return 格式化的日期字符串
     */
    public static String formatWithOffset(long millis, String pattern){
        // SimpleDateFormat applies the default zone's offset itself, so the timestamp is not
        // shifted first.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(millis);
    }

    /**
     * 当年显示（MM-dd HH:mm），非当年显示（yyyy-MM-dd）
     * @param millis 格式化日期时间
     * @return 获取相对缩短日期
     */
    public static String formatShort(long millis){
        long time = millis;
        String showTime;
        Calendar current = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(time);
        // Only the year decides the pattern; month and day are not compared.
        if (current.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            showTime = formatMillis(time, "MM-dd HH:mm");
        } else {
            showTime = formatMillis(time, "yyyy-MM-dd");
        }
        return showTime;
    }
    /**
     * 将时间戳转换为完整日期时间（yyyy-MM-dd HH:mm:ss）
     * @param millis 格式化时间戳
     * @return 完整日期时间
     */
    public static String formatFull(long millis){
        return formatWithOffset(millis, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 将时间戳转换为完整日期（yyyy-MM-dd）
     * @param millis 格式化时间戳
     * @return 完整日期
     */
    public static String formatDateOnly(long millis){
        return formatWithOffset(millis, "yyyy-MM-dd");
    }
    /**
     * 将时间戳转换为完整时间（HH:mm:ss）
     * @param millis 格式化时间戳
     * @return 完整时间
     */
    public static String formatTimeOnly(long millis){
        return formatWithOffset(millis, "HH:mm:ss");
    }
}
