/*
 * Form of the token and two named fields; if the keys are equal, the later value wins.
 */
package com.prinerix.studycar.service;

/**
 * token 加两个键值对
 */
public class CommonTwoParams extends PrePareParams {

    public CommonTwoParams(String token, String key1, String value1, String key2, String value2) {
        mParams.put("token", token);
        mParams.put(key1, value1);
        mParams.put(key2, value2);
    }
}
