/*
 * First step of changing the password: the user requests an SMS captcha, then submits it for
 * checking. Both buttons are bound by xUtils annotations to buttonOnclick, which shows the
 * inherited progressDialog and queues a POST carrying the local token; the activity itself is the
 * error listener, so BaseTitleActivity.onErrorResponse dismisses that same dialog on failure. A
 * successful captcha request disables the button and starts GetMsgThread with GetMsgHandler, which
 * rewrites the button until the end message makes it usable again.
 */
package com.prinerix.studycar.activity.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.prinerix.studycar.R;
import com.prinerix.studycar.custom.DelImgEditText;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.TokenParams;
import com.prinerix.studycar.thread.GetMsgThread;
import com.prinerix.studycar.util.CheckNumberNormalization;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * @description 修改密码页面1
 */
public class ChangePassword1 extends BaseTitleActivity {

    @ViewInject(R.id.button_ChangePassword1_getCaptcha)//获取验证码
    private Button buttonGetCaptcha;
    /**
     * Null until the first successful captcha request; a later success replaces it with a new
     * thread.
     */
    private GetMsgThread getMsgThread;
    @ViewInject(R.id.delImgEdit_ChangePassword1_Captcha)//用户输入的验证码
    private DelImgEditText delImgEditTextCaptcha;
    /**
     * Hides BaseTitleActivity's field of the same name; only this copy is set by initTitle.
     */
    private FrameLayout titleLeftImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword1);
        // Must follow setContentView: the injected fields and @OnClick bindings are resolved
        // against views that exist only once the layout has been added to the title parent.
        ViewUtils.inject(this);
        initTitle();
    }

    /**
     * 为标题赋值
     */
    private void initTitle() {
        titleFragment.setTitleName("修改密码");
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

    @OnClick(value = {R.id.button_ChangePassword1_next, R.id.button_ChangePassword1_getCaptcha})
    public void buttonOnclick(View view) {
        switch (view.getId()) {
            case R.id.button_ChangePassword1_getCaptcha://获取验证码
                PrePareParams getCaptchaParams = new TokenParams(StringUtils.getLocalToken());
                String requestURL = ComParameter.URL + "/user/update/password_getcap.do";
                // Assigns the inherited field, which both the response listener and
                // BaseTitleActivity.onErrorResponse dismiss, so it is set before the request is
                // queued.
                progressDialog = ProgressDialog.show(ChangePassword1.this
                        , "", "获取中", true);
                BaseRequest getCaptchaRequest = new BaseRequest(Request.Method.POST,
                        requestURL, changePasswordCaptchaResponseListener, this);
                getCaptchaRequest.setmPrePareParams(getCaptchaParams);
                StudyCarApplication.getInstance().addRequestQueue(getCaptchaRequest, "changePasswordGetCaptcha");
                break;


            case R.id.button_ChangePassword1_next://提交验证有效性
                // The code proceeds when this returns true and otherwise toasts that the captcha
                // cannot be empty, so true is taken to mean the field holds text.
                boolean result = CheckNumberNormalization.checkInputDataIsEmpty(delImgEditTextCaptcha);
                if (result) {
                    String strCaptcha = delImgEditTextCaptcha.getEditableText().toString();
                    String url = ComParameter.URL + "/user/update/password_auth.do";
                    progressDialog = ProgressDialog.show(ChangePassword1.this
                            , "", "审核中", true);
                    PrePareParams changePhoneNumParams = new CommonParams(StringUtils.getLocalToken(), "captcha", strCaptcha);
                    BaseRequest changePhoneNumReq = new BaseRequest(Request.Method.POST, url, changePasswordResponseListener, this);
                    changePhoneNumReq.setmPrePareParams(changePhoneNumParams);
                    StudyCarApplication.getInstance().addRequestQueue(changePhoneNumReq, "changePasswordReq");
                } else {
                    ToastUtil.showToastInfo("验证码不能为空");
                }
                break;
        }
    }

    private Response.Listener<String> changePasswordCaptchaResponseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String s) {
            // Dismissed on every reply; codes other than success and the two not-logged-in codes
            // then do nothing, leaving the button usable.
            progressDialog.dismiss();
            if (JsonUtils.isSuccessCode(s)) {
                // 60 is handed to GetMsgThread together with the handler below, which updates the
                // button on the main thread from the messages it receives.
                getMsgThread = new GetMsgThread(GetMsgHandler, 60);
                getMsgThread.start();
                buttonGetCaptcha.setBackgroundResource(R.drawable.round_unclick_blue_bg);
                // Made unclickable here and made clickable again only by the GETVERIFICATON_END
                // message, so another captcha cannot be requested while the countdown runs.
                buttonGetCaptcha.setClickable(false);
            } else if (JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE ||
                    JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                //如果返回的代码是用户未登录或者密码错误则跳转到登陆界面
                finishAllActivity();
                startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
            }
        }
    };

    private Response.Listener<String> changePasswordResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            progressDialog.dismiss();
            if (JsonUtils.isSuccessCode(s)) {
                // This screen is not finished, so backing out of ChangePassword2 returns here.
                startActivity(new Intent(ChangePassword1.this, ChangePassword2.class));
            } else if (JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE ||
                    JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                //如果返回的代码是用户未登录或者密码错误则跳转到登陆界面
                finishAllActivity();
                startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
            }
        }
    };

    /**
     * 获取短信验证码倒计时
     */
    public Handler GetMsgHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == ComParameter.GETVERIFICATON_BEGIN) {
                // arg1 supplies the number shown, e.g. arg1 = 42 gives "42秒后重新获取"; the button
                // stays unclickable during these messages.
                buttonGetCaptcha.setText(msg.arg1 + "秒后重新获取");
                buttonGetCaptcha.setBackgroundResource(R.drawable.round_light_blue_bg);
            } else if (msg.what == ComParameter.GETVERIFICATON_END) {
                buttonGetCaptcha.setText("获取验证码");
                buttonGetCaptcha.setClickable(true);
                buttonGetCaptcha.setBackgroundResource(R.drawable.round_blue_bg);
            }
        }
    };

    // 离开界面时停止倒计时
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getMsgThread != null) {
            // getMsgThread is still null if no captcha request succeeded; interrupt only sets the
            // thread's interrupt status or wakes it from a sleep or wait.
            getMsgThread.interrupt();
        }
    }
}
