/*
 * Converts between yyyyMMdd date strings, the current date and millisecond timestamps, all in the
 * default time zone through SimpleDateFormat. getLastDay builds a countdown text from today's date
 * and a given end date.
 */
package com.qualazo.huatangji.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 功能：日期转化模块，本类表示格式为yyyyMMdd
 */
public class DateUtil {
    /**
     * <当前日期距离结束日期的天数描述>
     *
     * @param endTime 结束日期，格式为yyyyMMdd
     */
    public static String getLastDay(String endTime) {
        System.out.print("开始时间:");
        // Formatting today and parsing it back drops the time of day, so both dates sit at
        // midnight and the difference counts whole days.
        String dateStr = getCurrentDate();
        System.out.println("\n结束时间:");
        int days;
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
        Date begin = null;
        try {
            begin = dateformat.parse(dateStr);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Date end = null;
        try {
            end = dateformat.parse(endTime);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        GregorianCalendar beginCalendar = new GregorianCalendar();
        GregorianCalendar endCalendar = new GregorianCalendar();
        beginCalendar.setTime(begin);
        endCalendar.setTime(end);
        // Divides the millisecond gap by 86,400,000: an end three days ahead gives 259,200,000 /
        // 86,400,000 = 3.
        days = (int) ((endCalendar.getTimeInMillis() - beginCalendar.getTimeInMillis()) / (24 * 60 * 60 * 1000));
        if (days > 0) {
            return "距离结束还有：" + days + "天";
        } else {
            // An end date of today or any earlier day gives 0 or less and lands here.
            return "活动已经结束";
        }
    }

    public static String getCurrentDate() {
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        return sf.format(d);
    }

    /**
     * <一句话功能简述>把毫秒转换为日期，格式为yyyyMMdd
     *
     * @param timehaomiao
     */
    public static String getLastTime2String(String timehaomiao) {
        // The string must hold a decimal millisecond count, or Long.valueOf throws
        // NumberFormatException.
        Date d = new Date(Long.valueOf(timehaomiao));
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        return sf.format(d);
    }

}
