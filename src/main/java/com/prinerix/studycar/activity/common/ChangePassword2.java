/*
 * Lets a logged-in user set a new password. The finish button checks the two password fields,
 * hashes the first one and posts it with the local token, and the response listener then decides
 * where the user goes. On success, finishAllActivity runs and the student login screen opens. When
 * the server answers with either not-logged-in code, finishAllActivity runs and IDSelectActivity
 * opens instead. Any other response code leaves the screen unchanged.
 */
package com.prinerix.studycar.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.student.StuLogin;
import com.prinerix.studycar.custom.DelImgEditText;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonParams;
import com.prinerix.studycar.service.DealErrorListener;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.util.CheckNumberNormalization;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/*
    操作功能介绍：
    1.在两次输入栏中输入密码
    2.点击完成按钮
    2.1如果两次输入密码一致且不为空，提交后台
    2.1.1修改成功后跳转登录界面
*/

public class ChangePassword2 extends BaseTitleActivity {

    /*views*/
    private FrameLayout titleLeftImage;
    @ViewInject(R.id.delImgEdit_ChangePassword2_password)
    private DelImgEditText delImgEditTextPassword;
    @ViewInject(R.id.delImgEdit_ChangePassword2_passwordAgain)
    private DelImgEditText delImgEditTextPasswordAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword2);
        // ViewUtils.inject fills the @ViewInject fields and binds the @OnClick handler from the
        // layout set just above, so it has to come after setContentView; until it runs, both edit
        // fields are null.
        ViewUtils.inject(this);
        initTitle();
    }

    private void initTitle() {
        titleFragment.setTitleName("修改密码");
        titleLeftImage = titleFragment.getView_titlefragment_left();
        titleFragment.hide_RightPic();

        // The back button finishes only this activity, not the rest of the stack.
        titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePassword2.this.finish();
            }
        });
    }

    @OnClick(R.id.button_ChangePassword2_finish)
    public void buttonClick(View view) {
        switch (view.getId()) {
            case R.id.button_ChangePassword2_finish:
                // The match check runs before the emptiness check, so two empty fields pass it and
                // are caught by the next check. A false result shows a toast saying the two
                // passwords differ.
                if (CheckNumberNormalization.checkInputPasswordSame(delImgEditTextPassword, delImgEditTextPasswordAgain))
                {
                    // A true result from checkInputDataIsEmpty lets the request go out. A false
                    // result shows a toast saying the password cannot be empty.
                    if (CheckNumberNormalization.checkInputDataIsEmpty(delImgEditTextPassword))
                    {
                        //密码经MD5后提交后台
                        String strPassword = delImgEditTextPassword.getEditableText().toString();
                        strPassword = StringUtils.strToMD5(strPassword);
                        PrePareParams forgetPasswordParams;
                        // The parameters hold the token and the hashed string under the key
                        // "password". The second field is used only for the match check and is
                        // never sent.
                        forgetPasswordParams = new CommonParams(StringUtils.getLocalToken(), "password", strPassword);

                        String requestURL = ComParameter.URL + "/user/update/password.do";
                        DealErrorListener dealErrorListener = new DealErrorListener();
                        // Network failures go to DealErrorListener. Replies that carry an error
                        // code still arrive as a string in changePasswordResponseListener.
                        BaseRequest changePasswordRequest = new BaseRequest(Request.Method.POST, requestURL, changePasswordResponseListener, dealErrorListener);
                        changePasswordRequest.setmPrePareParams(forgetPasswordParams);
                        // The tag "changePasswordRequest" labels this request in the application's
                        // request queue.
                        StudyCarApplication.getInstance().addRequestQueue(changePasswordRequest, "changePasswordRequest");
                    } else
                        ToastUtil.showToastInfo(getApplicationContext(), "密码不能为空");
                } else
                    ToastUtil.showToastInfo(getApplicationContext(), "两次密码不一致");
                break;
        }
    }

    /**
     * In both handled branches, finishAllActivity is called before the next screen starts. A code
     * that is neither success nor one of the two not-logged-in codes falls through with no
     * feedback and no screen change.
     */
    private Response.Listener<String> changePasswordResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            if (JsonUtils.isSuccessCode(s)) {
                ChangePassword2.this.finishAllActivity();
                Intent intent = new Intent(ChangePassword2.this, StuLogin.class);
                startActivity(intent);
            } else if (JsonUtils.getResponseCode(s)== ComParameter.RESPONSE_UNLOGIN_CODE||JsonUtils.getResponseCode(s)== ComParameter.RESPONSE_UNLOGIN_CODE2) {
                ChangePassword2.this.finishAllActivity();
                startActivity(new Intent(ChangePassword2.this.getApplicationContext(), IDSelectActivity.class));
            }
        }
    };
}
