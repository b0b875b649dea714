/*
 * Gives subclasses a shared title bar: onCreate sets a root layout holding a TitleFragment and a
 * parent container, and the overridden setContentView then appends each subclass layout into that
 * container instead of replacing the window content. It also acts as a Volley error listener that
 * toasts the error and dismisses progressDialog.
 */
package com.prinerix.studycar.activity.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.custom.TitleFragment;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ToastUtil;

/**
 * @description 为每一个子Activity提供一个头部导航功能的类
 */
public class BaseTitleActivity extends BaseActivity implements Response.ErrorListener {
    public FrameLayout titleLeftImage;
    public FrameLayout titleRightImage;
    private ViewGroup parent;
    protected TitleFragment titleFragment;//TitleFragment对象
    public FrameLayout leftTitleImage;
    public ProgressDialog progressDialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //父布局
        super.setContentView(R.layout.common_titleactivity_layout);
        parent = (ViewGroup) findViewById(R.id.title_activity_parent);
        //为父布局中的TitleFragment对象赋值
        titleFragment = (TitleFragment) getFragmentManager().findFragmentById(R.id.title_fragment);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Needs parent from onCreate, so subclasses must call super.onCreate first; each call adds
        // another child rather than replacing earlier ones.
        parent.addView(LayoutInflater.from(this).inflate(layoutResID, null));
    }


    public void cancelFloat() {
        titleFragment.setParent(parent);
    }

    /**
     * 设置中间标题
     * @param name
     */
    public void setTitleName(String name) {
        titleFragment.setTitleName(name);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
        // Expects progressDialog to have been assigned before the failing request was queued, as
        // ChangePassword1 does before passing this as the error listener.
        progressDialog.dismiss();
    }
}
