/*
 * Immutable pair of an address id and its display name, both set once in the constructor.
 */
package com.prinerix.studycar.bean;

/**
 * 教练常用地址
 */
public class CoachAddressBean {
    private String id;
    private String name;

    public CoachAddressBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
