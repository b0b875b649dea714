/*
 * Data holder for one work city, with its id, display name, an isopen flag and a parent id, all
 * stored as strings.
 */
package com.prinerix.studycar.bean;

/**
 * 工作城市
 */
public class WorkCityBean {
    private String cityid;
    private String cname;
    /**
     * isopen is text, not a boolean.
     */
    private String isopen;
    private String parentid;

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setIsopen(String isopen) {
        this.isopen = isopen;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }
}
