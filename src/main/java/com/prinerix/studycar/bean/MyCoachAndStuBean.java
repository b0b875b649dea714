/*
 * Data holder for either side of a coach and trainee link: a person's id, name, phone number and
 * head picture address, plus a coach id, all as strings.
 */
package com.prinerix.studycar.bean;

/**
 * 我的教练 / 我的学员
 */
public class MyCoachAndStuBean {
    private String id;
    private String name;
    private String phoneNum;
    private String headpic;
    private String coachid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public void setCoachid(String coachid) {
        this.coachid = coachid;
    }
}
