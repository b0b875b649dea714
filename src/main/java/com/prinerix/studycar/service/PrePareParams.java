/*
 * Subclasses fill this HashMap in their constructors; getParams returns the map itself, and the
 * order of fields in it is unspecified.
 */
package com.prinerix.studycar.service;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数的父类：子类在构造时放入表单字段，BaseRequest 从 getParams 取出作为 POST 表单
 */
public abstract class PrePareParams {

    protected Map<String, String> mParams = new HashMap<String, String>();

    public Map<String, String> getParams() {
        return mParams;
    }
}
