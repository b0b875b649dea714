/*
 * Form of the token, comment text, order id and star rating, all strings passed in unchanged, so
 * stars must already be text.
 */
package com.prinerix.studycar.service;

/**
 * 学员发布评论参数
 */
public class SubmitCommentParams extends PrePareParams {

    public SubmitCommentParams(String token, String comment, String orderid, String stars) {
        mParams.put("token", token);
        mParams.put("comment", comment);
        mParams.put("orderid", orderid);
        mParams.put("stars", stars);
    }
}
