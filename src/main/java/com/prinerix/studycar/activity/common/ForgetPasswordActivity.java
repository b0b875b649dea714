/*
 * Runs a two-step password reset: the captcha button validates the phone number and posts it to
 * the reset-captcha endpoint, and the finish button posts the new password and the entered captcha
 * to the reset endpoint. Both requests are queued through the application instance and answered by
 * their own listener fields. A successful captcha response stores a token for the second request
 * and starts a GetMsgThread that drives GetMsgHandler, which locks and relabels the captcha button
 * during the countdown. The finish step relies on that token, so the captcha step has to succeed
 * first.
 */
package com.prinerix.studycar.activity.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.prinerix.studycar.R;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonTwoParams;
import com.prinerix.studycar.service.ForgetPasswordCaptchaParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.thread.GetMsgThread;
import com.prinerix.studycar.util.CheckNumberNormalization;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class ForgetPasswordActivity extends BaseTitleActivity {

    @ViewInject(R.id.editText_forgetpassword_phone)
    private EditText editTextPhone;
    @ViewInject(R.id.editText_forgetpassword_Captcha)
    private EditText editTextCaptcha;
    @ViewInject(R.id.editText_forgetpassword_password)
    private EditText editTextPassword;
    @ViewInject(R.id.editText_forgetpassword_againpassword)
    private EditText editTextAgainPassword;



    @ViewInject(R.id.button_forgetpassword_finish)
    private Button buttonFinish;
    @ViewInject(R.id.button_forgetpassword_getCaptcha)
    private Button buttonGetCaptcha;
    private GetMsgThread getMsgThread;


    /**
     * Set only by a successful captcha response; the reset request sends whatever value it holds
     * at the time, so it stays null until a captcha has been obtained.
     */
    private String forgetPasswordToken;

    private FrameLayout titleLeftImage;
    private FrameLayout titleRightImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        ViewUtils.inject(this);

        initTitle();

    }

    private void initTitle() {
        titleFragment.setTitleName("忘记密码");

        titleLeftImage = titleFragment.getView_titlefragment_left();
        titleFragment.hide_RightPic();

        titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);

        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnClick({R.id.button_forgetpassword_getCaptcha, R.id.button_forgetpassword_finish})
    public void buttonOnclick(View v) {
        switch (v.getId()) {

            // The phone field must be non-empty and then pass the format check; if either check
            // fails, no dialog is shown and no request is sent.
            case R.id.button_forgetpassword_getCaptcha://获取验证码
                if (CheckNumberNormalization.checkInputDataIsEmpty(editTextPhone)) {
                    if (CheckNumberNormalization.checkInputPhoneNumNormlization(editTextPhone)) {
                        // progressDialog is shared by both requests, and each response listener
                        // dismisses whichever dialog was opened last.
                        progressDialog = ProgressDialog.show(this, "", "获取中", true);
                        String strPhone = editTextPhone.getEditableText().toString();
                        PrePareParams getCaptchaParams = new ForgetPasswordCaptchaParams(strPhone);
                        String requestURL = ComParameter.URL + "/user/resetpassword_getcap.do";
                        BaseRequest getCaptchaRequest = new BaseRequest(Request.Method.POST, requestURL, forgetPasswordCaptchaResponseListener, this);
                        getCaptchaRequest.setmPrePareParams(getCaptchaParams);
                        StudyCarApplication.getInstance().addRequestQueue(getCaptchaRequest, "forgetPasswordCaptcha");
                    }
                }
                break;
            case R.id.button_forgetpassword_finish://完成
                // Equality is checked before emptiness, so two empty fields count as equal and
                // reach the emptiness check, which then shows the "password cannot be empty"
                // toast.
                if (CheckNumberNormalization.checkInputPasswordSame(editTextPassword, editTextAgainPassword)) {
                    if (CheckNumberNormalization.checkInputDataIsEmpty(editTextPassword, editTextAgainPassword)) {
                        String strPassword = editTextPassword.getEditableText().toString();
                        String strCaptcha = editTextCaptcha.getEditableText().toString();
                        // The token goes in first, then two name/value pairs; the password is sent
                        // as its MD5 hash, while the captcha is sent exactly as typed.
                        PrePareParams forgetPasswordParams = new CommonTwoParams(this.forgetPasswordToken, "password", StringUtils.strToMD5(strPassword), "captcha", strCaptcha);
                        String requestURL = ComParameter.URL + "/user/resetpassword.do";
                        progressDialog = ProgressDialog.show(this, "", "重置密码中", true);
                        BaseRequest forgetPasswordRequest = new BaseRequest(Request.Method.POST, requestURL, forgetPasswordResponseListener, this);
                        forgetPasswordRequest.setmPrePareParams(forgetPasswordParams);
                        StudyCarApplication.getInstance().addRequestQueue(forgetPasswordRequest, "forgetPassword");
                    } else {
                        ToastUtil.showToastInfo(getApplicationContext(), "密码不能为空");
                    }
                } else {
                    ToastUtil.showToastInfo(getApplicationContext(), "两次密码不一致");
                }


                break;

            default:
                break;
        }
    }

    /**
     * Parses the captcha reply into a map, then starts the countdown and keeps the token only when
     * the reply carries a success code.
     */
    private Response.Listener<String> forgetPasswordCaptchaResponseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {

            Map<String, Object> captchaMap = JsonUtils.dealCaptchaCode(response);

            // Dismissed before the success check so the dialog also closes when the server reports
            // a failure.
            progressDialog.dismiss();
            if (JsonUtils.isSuccessCode(response)) {

                // The thread gets the handler and a count of 60; the handler shows each msg.arg1
                // it receives as the seconds left before another captcha can be requested.
                getMsgThread = new GetMsgThread(GetMsgHandler, 60);
                getMsgThread.start();

                forgetPasswordToken = captchaMap.get("token").toString();
            }
        }


    };

    /**
     * On a success code, confirms with a toast and closes the screen; on any other reply only the
     * dialog is closed.
     */
    private Response.Listener<String> forgetPasswordResponseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {

            progressDialog.dismiss();
            if (JsonUtils.isSuccessCode(response)) {
                ToastUtil.showToastInfo(getApplicationContext(),"修改成功");
                finish();
            }
        }
    };

    /**
     * Bound to the main looper, so messages posted from the countdown thread update the button on
     * the UI thread. The BEGIN message disables the button and switches it to the light
     * background, and the END message restores its label, background and clickability.
     */
    public Handler GetMsgHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == ComParameter.GETVERIFICATON_BEGIN) {

                buttonGetCaptcha.setText((msg.arg1) + "秒后重新获取");
                buttonGetCaptcha.setBackgroundResource(R.drawable.round_light_blue_bg);
                buttonGetCaptcha.setClickable(false);
            } else if (msg.what == ComParameter.GETVERIFICATON_END) {

                buttonGetCaptcha.setText("获取验证码");
                buttonGetCaptcha.setClickable(true);
                buttonGetCaptcha.setBackgroundResource(R.drawable.round_blue_bg);

            }
        }

        ;
    };

    // 离开界面时停止倒计时
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The thread exists only after a successful captcha response, hence the null check.
        if (getMsgThread != null) {
            getMsgThread.interrupt();
        }
    }
}
