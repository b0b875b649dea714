/*
 * Second step of changing the phone number. One button requests a captcha for the new number and
 * then starts a 60-second countdown; the other button submits the captcha. The captcha request
 * posts the token and the number, and the finish request posts the token and the captcha.
 * GetMsgThread sends messages to GetMsgHandler on the main looper, which relabels and disables the
 * captcha button until the end message arrives. A successful change calls finishAllActivity and
 * opens the student login, and either not-logged-in code opens IDSelectActivity.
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
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.student.StuLogin;
import com.prinerix.studycar.custom.DelImgEditText;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.thread.GetMsgThread;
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
    1.在第一行输入栏中输入完整的手机号
    1.1如果这一行输入栏不为空
    1.1.1对输入手机号进行正则表达式判断
    1.1.1.1如果符合正则表达式
    1.1.1.1.1对输入手机号发送验证请求，成功后显示60秒倒计时
    2.在第二行输入栏中输入收到的验证码
    2.1如果这两行输入栏都不为空
    2.1.1提交验证码
    2.1.2修改成功则弹出提示，跳转登录界面
*/

public class ChangePhoneNum2 extends BaseTitleActivity {
    /*views*/
    private FrameLayout titleLeftImage;
    @ViewInject(R.id.delImgEdit_ChangePhoneNum2_phoneNum)
    private DelImgEditText delImgEditTextPhoneNum;
    @ViewInject(R.id.delImgEdit_ChangePhoneNum2_Captcha)
    private DelImgEditText delImgEditTextCaptcha;
    @ViewInject(R.id.button_ChangePhoneNum2_getCaptcha)
    private Button buttonGetCaptcha;
    /**
     * Holds the most recent countdown thread so onDestroy can interrupt it. It is null until a
     * captcha request succeeds.
     */
    private GetMsgThread getMsgThread;

    /*progressDialog*/
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changephonenum2);
        // inject fills the annotated fields and binds buttonOnClick to both buttons, so it must
        // follow setContentView.
        ViewUtils.inject(this);
        initTitle();
    }

    private void initTitle() {
        titleFragment.setTitleName("修改手机号");
        titleLeftImage = titleFragment.getView_titlefragment_left();
        titleFragment.hide_RightPic();
        titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePhoneNum2.this.finish();
            }
        });
    }

    @OnClick({R.id.button_ChangePhoneNum2_getCaptcha, R.id.button_ChangePhoneNum2_finish})
    public void buttonOnClick(View view) {
        // One handler serves both buttons and chooses the action by view id.
        switch (view.getId()) {
            case R.id.button_ChangePhoneNum2_getCaptcha://获取验证码
                // The number must pass both the non-empty check and the phone format check. If
                // either returns false, no dialog is shown and nothing is sent from here.
                if (CheckNumberNormalization.checkInputDataIsEmpty(delImgEditTextPhoneNum))
                {
                    if (CheckNumberNormalization.checkInputPhoneNumNormlization(delImgEditTextPhoneNum)) {
                        // The dialog appears before the request is queued. Both the success
                        // listener and the error listener below dismiss it.
                        progressDialog = ProgressDialog.show(this, "", "获取中", true);
                        String strPhone = delImgEditTextPhoneNum.getEditableText().toString();
                        PrePareParams getCaptchaParams;
                        // The number is sent exactly as typed, under the key "phoneNum", together
                        // with the local token.
                        getCaptchaParams = new CommonParams(StringUtils.getLocalToken(), "phoneNum", strPhone);
                        String requestURL = ComParameter.URL + "/user/update/phonenum_getcap.do";
                        BaseRequest getCaptchaRequest = new BaseRequest(Request.Method.POST, requestURL, changePhoneNumCaptchaResponseListener, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // A network failure here shows a fixed "failed to get" message,
                                // unlike the finish request, which shows the VolleyErrorHelper
                                // text.
                                ToastUtil.showToastInfo("获取失败");
                                progressDialog.dismiss();
                            }
                        });
                        getCaptchaRequest.setmPrePareParams(getCaptchaParams);
                        StudyCarApplication.getInstance().addRequestQueue(getCaptchaRequest, "phoneNumGetCaptcha");
                    }
                }
                break;
            case R.id.button_ChangePhoneNum2_finish://修改手机号
                // Both fields must pass. The phone field is only checked here, because the
                // parameters below carry just the token and the captcha under "captcha".
                if (CheckNumberNormalization.checkInputDataIsEmpty(delImgEditTextPhoneNum, delImgEditTextCaptcha))
                {
                    progressDialog = ProgressDialog.show(this, "", "修改中", true);

                    String strCaptcha = delImgEditTextCaptcha.getEditableText().toString();

                    String url = ComParameter.URL + "/user/update/phonenum.do";
                    PrePareParams changePhoneNumParams;
                    changePhoneNumParams = new CommonParams(StringUtils.getLocalToken(), "captcha", strCaptcha);

                    BaseRequest changePhoneNumReq = new BaseRequest(Request.Method.POST, url, changePhoneNumResponseListener, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                            progressDialog.dismiss();
                        }
                    });
                    changePhoneNumReq.setmPrePareParams(changePhoneNumParams);
                    StudyCarApplication.getInstance().addRequestQueue(changePhoneNumReq, "changePhoneNumReq");
                }

                break;

        }
    }

    /**
     * The countdown starts only after the server reports success, so a rejected or failed captcha
     * request leaves the button usable.
     */
    private Response.Listener<String> changePhoneNumCaptchaResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            progressDialog.dismiss();
            if (JsonUtils.isSuccessCode(s)) {
                // Each success creates a new thread, with this screen's handler and 60 as its
                // count, and replaces the field. While the handler keeps the button unclickable,
                // the button cannot start another request.
                getMsgThread = new GetMsgThread(GetMsgHandler, 60);
                getMsgThread.start();
            } else if (JsonUtils.getResponseCode(s)==ComParameter.RESPONSE_UNLOGIN_CODE||JsonUtils.getResponseCode(s)==ComParameter.RESPONSE_UNLOGIN_CODE2) {
                ChangePhoneNum2.this.finishAllActivity();
                startActivity(new Intent(ChangePhoneNum2.this.getApplicationContext(), IDSelectActivity.class));
            }
        }
    };
    /**
     * On success, the toast is shown before finishAllActivity, and StuLogin is then started from
     * this activity as context.
     */
    private Response.Listener<String> changePhoneNumResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            progressDialog.dismiss();
            if (JsonUtils.isSuccessCode(s)) {
                ToastUtil.showToastInfo("修改成功");
                ChangePhoneNum2.this.finishAllActivity();
                Intent intent = new Intent(ChangePhoneNum2.this, StuLogin.class);
                startActivity(intent);
            } else if (JsonUtils.getResponseCode(s)==ComParameter.RESPONSE_UNLOGIN_CODE||JsonUtils.getResponseCode(s)==ComParameter.RESPONSE_UNLOGIN_CODE2) {
                ChangePhoneNum2.this.finishAllActivity();
                startActivity(new Intent(ChangePhoneNum2.this.getApplicationContext(), IDSelectActivity.class));
            }

        }
    };
    /**
     * The handler is bound to the main looper, so messages posted from the countdown thread are
     * handled on the UI thread, where the button may be changed.
     */
    public Handler GetMsgHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            // arg1 carries the remaining seconds. For example, a begin message with arg1 45 sets
            // the label to "45秒后重新获取" (seconds left before getting again), switches the button to
            // the unclick background and disables it.
            if (msg.what == ComParameter.GETVERIFICATON_BEGIN) {
                buttonGetCaptcha.setText(msg.arg1 + "秒后重新获取");
                buttonGetCaptcha.setBackgroundResource(R.drawable.round_unclick_blue_bg);
                buttonGetCaptcha.setClickable(false);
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
        // The null check covers leaving the screen before any captcha request has succeeded, when
        // no thread exists yet.
        if (getMsgThread != null) {
            getMsgThread.interrupt();
        }
    }
}
