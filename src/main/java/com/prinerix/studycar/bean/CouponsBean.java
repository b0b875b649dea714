/*
 * Data holder for one coupon, with its id, price, the coach's name and id, and a cost, all stored
 * as strings.
 */
package com.prinerix.studycar.bean;

/**
 * 优惠券
 */
public class CouponsBean {
    private String id;
    /**
     * Kept as text, so any arithmetic on it needs parsing first.
     */
    private String price;
    private String coachname;
    private String coachid;
    private String cost;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCoachname() {
        return coachname;
    }

    public void setCoachname(String coachname) {
        this.coachname = coachname;
    }

    public void setCoachid(String coachid) {
        this.coachid = coachid;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }
}
