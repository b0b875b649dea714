/*
 * Registers a user in two server round trips. The captcha button checks the phone number and posts
 * it, and a successful reply gives a token that is kept in registerToken. The finish image then
 * posts that token with the MD5 hash of the password and the captcha as typed. Both replies come
 * back through Volley listeners that close the shared progressDialog. After a captcha reply,
 * GetMsgThread drives GetMsgHandler, which turns the captcha button into a disabled countdown and
 * restores it at the end; onDestroy interrupts that thread.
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
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.prinerix.studycar.R;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonTwoParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.RegisterCaptchaParams;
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

/**
 * 类描述：注册activvity
 */
public class RegisterActivity extends BaseTitleActivity {

    @ViewInject(R.id.button_register_getCaptcha)
    private Button buttonGetCaptcha;
    /**
     * Created anew on each successful captcha reply and interrupted in onDestroy; it stays null
     * until the first successful reply.
     */
    private GetMsgThread getMsgThread;

    @ViewInject(R.id.imageView_register_finish)
    private ImageView imageViewFinish;

    @ViewInject(R.id.editText_register_phone)
    private EditText editTextPhone;

    @ViewInject(R.id.editText_register_password)
    private EditText editTextPassword;

    @ViewInject(R.id.editText_register_passwordagain)
    private EditText editTextPasswordAgain;

    @ViewInject(R.id.editText_register_Captcha)
    private EditText editTextCaptcha;

    //标题栏左右两边的图标
    private FrameLayout titleLeftImage;
    private FrameLayout titleRightImage;

    /**
     * Server-issued token taken from the captcha reply; the register request passes it as the
     * first argument of CommonTwoParams, so registration uses the token from the latest successful
     * captcha fetch.
     */
    private String registerToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Fills the @ViewInject fields and binds the @OnClick method; it has to run after
        // setContentView so that the ids resolve against the inflated layout.
        ViewUtils.inject(this);
        initTitle();
    }

    /**
     * Sets the title, turns the inherited titleFragment's left slot into a back button that
     * finishes this activity, and hides the right slot.
     */
    private void initTitle() {
        titleFragment.setTitleName("注册");
        titleLeftImage = titleFragment.getView_titlefragment_left();
        titleFragment.hide_RightPic();
        titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
    }


    /**
     * Both clickable views share this handler, and it dispatches on the view id.
     */
    @OnClick({R.id.button_register_getCaptcha, R.id.imageView_register_finish})
    public void buttonOnclick(View view) {
        switch (view.getId()) {
            case R.id.button_register_getCaptcha:
                //判断输入的号码是否正确
                if (CheckNumberNormalization.checkInputDataIsEmpty(editTextPhone) && CheckNumberNormalization.checkInputPhoneNumNormlization(editTextPhone)) {
                    String strPhone = editTextPhone.getEditableText().toString();
                    // Dismissed in registerCaptchaResponseListener whatever code the reply
                    // carries.
                    progressDialog = ProgressDialog.show(this, "", "获取中", true);
                    PrePareParams getCaptchaParams = new RegisterCaptchaParams(strPhone, ComParameter.ID_TYPE);
                    String requestURL = ComParameter.URL + "/user/reg_getcap.do";
                    BaseRequest getCaptchaRequest = new BaseRequest(StringRequest.Method.POST, requestURL, registerCaptchaResponseListener, this);
                    getCaptchaRequest.setmPrePareParams(getCaptchaParams);
                    // Tagged queueing first cancels any still-pending request with the same tag,
                    // so rapid repeated taps leave only the newest captcha request in flight.
                    StudyCarApplication.getInstance().addRequestQueue(getCaptchaRequest, "registerGetCaptcha");
                }
                break;
            case R.id.imageView_register_finish:
                // Equality is checked before emptiness, so when both checks would fail the user
                // sees the mismatch toast rather than the empty-password toast.
                if (CheckNumberNormalization.checkInputPasswordSame(editTextPassword, editTextPasswordAgain)) {
                    //判断密码是否为空
                    if (CheckNumberNormalization.checkInputDataIsEmpty(editTextPassword, editTextPasswordAgain)) {
                        String strPassword = editTextPassword.getEditableText().toString();
                        String strCaptcha = editTextCaptcha.getEditableText().toString();
                        progressDialog = ProgressDialog.show(this, "", "注册中", true);
                        PrePareParams registerParams = new CommonTwoParams(registerToken, "password", StringUtils.strToMD5(strPassword), "captcha", strCaptcha);
                        String requestURL = ComParameter.URL + "/user/register.do";
                        BaseRequest registerRequest = new BaseRequest(StringRequest.Method.POST, requestURL, registerResponseListener, this);
                        registerRequest.setmPrePareParams(registerParams);
                        StudyCarApplication.getInstance().addRequestQueue(registerRequest, "register");
                    } else {
                        ToastUtil.showToastInfo(getApplicationContext(), "密码不能为空");
                    }
                } else {
                    ToastUtil.showToastInfo(getApplicationContext(), "两次密码不一致");
                }

                break;
        }
    }

    /**
     * Parses the reply before the code is checked and closes the dialog in every case. Only a
     * success code stores the token and starts GetMsgThread with 60, so a failed fetch leaves the
     * button clickable for another try.
     */
    private Response.Listener<String> registerCaptchaResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            Map<String, Object> captchaMap = JsonUtils.dealCaptchaCode(s);
            progressDialog.dismiss();
            if (JsonUtils.isSuccessCode(s)) {
                registerToken = captchaMap.get("token").toString();
                getMsgThread = new GetMsgThread(GetMsgHandler, 60);
                getMsgThread.start();
            }
        }
    };


    /**
     * On success it shows a toast and finishes, returning to the previous screen; on a failure
     * code only the dialog closes and the form keeps what was typed.
     */
    private Response.Listener<String> registerResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            progressDialog.dismiss();
            if (JsonUtils.isSuccessCode(s)) {
                ToastUtil.showToastInfo(getApplicationContext(), "注册成功");
                RegisterActivity.this.finish();
            }
        }
    };

    /**
     * Bound to the main looper so that messages from the countdown thread update the button on the
     * UI thread. BEGIN messages carry the remaining seconds in arg1, which become the label, and
     * they keep the button unclickable so no second captcha can be requested. END restores the
     * label, the clickability and the blue background.
     */
    public Handler GetMsgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ComParameter.GETVERIFICATON_BEGIN) {
                buttonGetCaptcha.setText(msg.arg1 + "秒后重新获取");
                buttonGetCaptcha.setBackgroundResource(R.drawable.round_light_blue_bg);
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
        // Null when no captcha was ever fetched successfully in this activity.
        if (getMsgThread != null) {
            getMsgThread.interrupt();
        }
    }
}
