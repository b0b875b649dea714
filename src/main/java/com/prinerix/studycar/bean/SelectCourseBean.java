/*
 * Mutable set of filter values for the course search; every field starts at its default, and
 * callers change only what the user picks.
 */
package com.prinerix.studycar.bean;

/**
 * 学员首页的课程筛选条件（默认：全部科目、任意教练、任意日期、综合排序）
 */
public class SelectCourseBean {
    private int category = -1;
    private String city_code = "";
    /**
     * coach_id has no setter, so it stays at its empty default.
     */
    private String coach_id = "";
    private String date = "";
    /**
     * sort starts as "3", the value the class comment calls the combined ordering.
     */
    private String sort = "3";
    private String start = "";

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getCoach_id() {
        return coach_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }
}
