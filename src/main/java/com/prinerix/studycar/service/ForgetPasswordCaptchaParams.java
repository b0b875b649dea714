/*
 * Form holding only the phone number under phoneNum, with no token.
 */
package com.prinerix.studycar.service;

/**
 * 找回密码获取验证码
 */
public class ForgetPasswordCaptchaParams extends PrePareParams {

    public ForgetPasswordCaptchaParams(String phoneNum) {
        mParams.put("phoneNum", phoneNum);
    }
}
