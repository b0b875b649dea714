/*
 * Form of the token plus one caller-named field; a key of "token" replaces the token.
 */
package com.prinerix.studycar.service;

/**
 * token 加一个键值对
 */
public class CommonParams extends PrePareParams {

    public CommonParams(String token, String key, String value) {
        mParams.put("token", token);
        mParams.put(key, value);
    }
}
