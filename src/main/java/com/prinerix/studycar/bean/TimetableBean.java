/*
 * Read-only counts for one day of a month as Gson fills them; days is a string while num and hours
 * are ints.
 */
package com.prinerix.studycar.bean;

/**
 * 某月中一天的排课统计（Gson 解析）：日、课程数、总课时
 */
public class TimetableBean {
    private String days;
    private int num;
    private int hours;

    public String getDays() {
        return days;
    }

    public int getNum() {
        return num;
    }

    public int getHours() {
        return hours;
    }
}
