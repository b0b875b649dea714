/*
 * Form of token, page and status, with the ints as decimal strings, e.g. status -1 becomes "-1".
 */
package com.prinerix.studycar.service;

/**
 * 订单列表查询参数（status -1 为全部）
 */
public class GetIndentParams extends PrePareParams {

    public GetIndentParams(String token, int page, int status) {
        mParams.put("token", token);
        mParams.put("page", page + "");
        mParams.put("status", status + "");
    }
}
