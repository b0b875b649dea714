/*
 * Puts the password in unchanged, so any hashing must be done by the caller.
 */
package com.prinerix.studycar.service;

/**
 * 登录参数：手机号和 MD5 后的密码
 */
public class LoginParams extends PrePareParams {

    public LoginParams(String phoneNum, String password) {
        mParams.put("phoneNum", phoneNum);
        mParams.put("password", password);
    }
}
