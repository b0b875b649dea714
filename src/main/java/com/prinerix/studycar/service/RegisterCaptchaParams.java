/*
 * Form of the phone number and type, with the int type written as a decimal string.
 */
package com.prinerix.studycar.service;

/**
 * 注册获取验证码：手机号和身份类型（"1" 学员，"0" 教练）
 */
public class RegisterCaptchaParams extends PrePareParams {

    public RegisterCaptchaParams(String phoneNum, int type) {
        mParams.put("phoneNum", phoneNum);
        mParams.put("type", type + "");
    }
}
