/*
 * Shared Volley error listener: every failed request shows as a toast with the text
 * VolleyErrorHelper.getMessage derives from the error.
 */
package com.prinerix.studycar.service;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.util.ToastUtil;

/**
 * 通用的请求错误处理：提示 Volley 的错误信息
 */
public class DealErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(error));
    }
}
