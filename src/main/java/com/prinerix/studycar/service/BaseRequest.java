/*
 * Volley string request whose form fields come from a PrePareParams object; Volley calls getParams
 * when it encodes a body, as for POST.
 */
package com.prinerix.studycar.service;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * 通用字符串请求：POST 的表单字段来自 setmPrePareParams 设置的参数对象
 */
public class BaseRequest extends StringRequest {

    private PrePareParams mPrePareParams;

    public BaseRequest(int method, String url, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void setmPrePareParams(PrePareParams mPrePareParams) {
        this.mPrePareParams = mPrePareParams;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Hands over the params object's own map, which must be set before the body is built.
        return mPrePareParams.getParams();
    }
}
