/*
 * Data holder for one course, filled by Gson from json whose keys match the field names. Every
 * json value is kept as a string, and a few setters let code change the place, category, start,
 * duration, price and capacity after parsing.
 */
package com.prinerix.studycar.bean;

/**
 * 课程（Gson 解析，字段名即 json 的 key；listItemNum 为本次响应中的序号）
 */
public class CourseBean {
    private String courseid;
    private String coachid;
    private String coachname;
    private String positionid;
    /**
     * stars is a string too, so a rating must be parsed before it is compared.
     */
    private String stars;
    private String category;
    /**
     * date, start and duration are kept as raw strings, and no format is checked here.
     */
    private String date;
    private String start;
    private String duration;
    private String price;
    private String capacity;
    /**
     * Stays 0 unless the json has this key or setListItemNum is called.
     */
    private int listItemNum;

    public String getCourseid() {
        return courseid;
    }

    public String getCoachid() {
        return coachid;
    }

    public String getCoachname() {
        return coachname;
    }

    public String getPositionid() {
        return positionid;
    }

    public void setPositionid(String positionid) {
        this.positionid = positionid;
    }

    public String getStars() {
        return stars;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDate() {
        return date;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public int getListItemNum() {
        return listItemNum;
    }

    public void setListItemNum(int listItemNum) {
        this.listItemNum = listItemNum;
    }
}
