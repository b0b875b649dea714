/*
 * Keeps the calendar's shown year and 1-based month, both taken from today's date when the class
 * loads.
 */
package com.prinerix.studycar.util;

import java.util.Calendar;

/**
 * 日历当前显示的年、月（月份从1开始），由教练首页在翻月时更新
 */
public class DateUtil {

    private static int year = Calendar.getInstance().get(Calendar.YEAR);
    public static int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

    public static void setYear(int year) {
        DateUtil.year = year;
    }
}
