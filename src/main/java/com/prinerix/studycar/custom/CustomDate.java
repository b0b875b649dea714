/*
 * Mutable year, month and day triple; the fields are public and nothing checks that the month or
 * day is in range.
 */
package com.prinerix.studycar.custom;

/**
 * 日历上的一个日期，月份从1开始。
 */
public class CustomDate {
    public int year;
    public int month;
    public int day;

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * 形如 "2016-3-5"
     */
    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
