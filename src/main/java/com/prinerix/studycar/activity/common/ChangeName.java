/*
 * Lets a logged-in user change their nickname: Save shows a modal progress dialog and posts the
 * edit box text with the local token to the name-update endpoint. Both the success listener and
 * the inline error listener dismiss that dialog first. On success the new name goes into the
 * cached UserBean and the screen closes; on either not-logged-in code the tracked activities are
 * finished and IDSelectActivity opens.
 */
package com.prinerix.studycar.activity.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.bean.UserBean;
import com.prinerix.studycar.custom.DelImgEditText;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;

/**
 * @description "修改昵称"界面
 */
public class ChangeName extends BaseTitleActivity {
    private FrameLayout titleLeftImage;
    private Button buttonSave;
    private DelImgEditText editTextName;
    /**
     * Hides BaseTitleActivity's field of the same name, so the dialog shown in changeNameOnClick
     * is the one both listeners here dismiss; the base onErrorResponse, which reads the base
     * field, is not used by this screen.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changename);
        initTitle();
        initialId();
    }

    private void initialId() {
        buttonSave = (Button) findViewById(R.id.button_ChangeName_Save);
        editTextName = (DelImgEditText) findViewById(R.id.delImgEdit_ChangeName_newName);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                changeNameOnClick();
            }
        });
    }

    private Response.Listener<String> changeNameResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // Dismissed before the code is checked, so the dialog closes on every reply, including
            // codes that take no further action.
            progressDialog.dismiss();
            if (JsonUtils.isSuccessCode(s)) {
                ToastUtil.showToastInfo(ChangeName.this, "修改成功");
                UserBean userBean = UserBean.getUser();
                // Reads the edit box again at reply time rather than reusing the value sent.
                userBean.setUsername("" + editTextName.getEditableText().toString());
                finish();
            } else if (JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE ||
                    JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                //如果返回的代码是用户未登录或者密码错误则跳转到登陆界面
                finishAllActivity();
                startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
            }
        }
    };

    public void changeNameOnClick() {
        // Indeterminate dialog with an empty title; it stays up until one of the two listeners
        // runs.
        progressDialog = ProgressDialog.show(this
                , "", "修改中", true);
        String url = ComParameter.URL + "/user/update/name.do";
        String strNewName = "" + editTextName.getEditableText().toString();
        PrePareParams changeNameParams = new CommonParams(StringUtils.getLocalToken(), "name", strNewName);
        // An inline error listener is used instead of the activity's onErrorResponse so that this
        // class's progressDialog field, not the base one, is dismissed on network failure.
        BaseRequest changeNameReq = new BaseRequest(Request.Method.POST, url, changeNameResponseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
            }
        });
        changeNameReq.setmPrePareParams(changeNameParams);
        StudyCarApplication.getInstance().addRequestQueue(changeNameReq, "changeNameReq");
    }

    /**
     * 初始化标题部分相关信息
     */
    private void initTitle() {
        this.setTitleName("修改昵称");
        titleLeftImage = titleFragment.getView_titlefragment_left();
        this.titleFragment.hide_RightPic();
        titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
