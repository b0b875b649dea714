/*
 * Wraps one caller-chosen key and value as the entire form.
 */
package com.prinerix.studycar.service;

/**
 * 只有一个键值对（不带 token）
 */
public class OneValueParams extends PrePareParams {

    public OneValueParams(String key, String value) {
        mParams.put(key, value);
    }
}
