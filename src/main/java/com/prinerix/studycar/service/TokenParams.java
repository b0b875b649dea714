/*
 * Single-entry form mapping "token" to the given value.
 */
package com.prinerix.studycar.service;

/**
 * 只带 token 的参数
 */
public class TokenParams extends PrePareParams {

    public TokenParams(String token) {
        mParams.put("token", token);
    }
}
