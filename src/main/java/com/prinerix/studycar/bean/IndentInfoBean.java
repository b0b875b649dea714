/*
 * Data holder for one order: its id, course category, date, start, duration, status, the trainee's
 * id, price, and a contact name and phone number, all strings set through setters.
 */
package com.prinerix.studycar.bean;

/**
 * 订单
 */
public class IndentInfoBean {
    private String orderid;
    private String category;
    private String date;
    private String duration;
    private String start;
    /**
     * If this is shown with ViewHolder.setTextAndColor, only the three labels it matches get their
     * own colour, and any other text is gray.
     */
    private String status;
    private String traineeid;
    /**
     * Price is kept as text and is not parsed here.
     */
    private String price;
    private String name;
    private String phoneNum;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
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

    public void setDate(String date) {
        this.date = date;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTraineeid() {
        return traineeid;
    }

    public void setTraineeid(String traineeid) {
        this.traineeid = traineeid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
