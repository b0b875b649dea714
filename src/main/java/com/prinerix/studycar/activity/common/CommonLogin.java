/*
 * Logs a user in by phone and password and records the session in cache files. onCreate binds the
 * views and the forgot-password and register links, while the login button is only armed once
 * loginButtonOnClick is called. A login click checks the fields, shows a progress dialog and posts
 * the phone and the MD5 of the password. loginResponseListener then passes the parsed result to
 * dealLogin, which saves the session and opens TabHolder. The try-use link instead stores
 * TRY_TOKEN, which CommonIndent treats as not logged in.
 */
package com.prinerix.studycar.activity.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.prinerix.studycar.R;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.LoginParams;
import com.prinerix.studycar.util.CheckNumberNormalization;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.SaveInfoUtil;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class CommonLogin extends BaseTitleActivity {


    /**
     * Set only by loginButtonOnClick. It is used for the progress dialog and for both TabHolder
     * intents, including the try-use one.
     */
    private Context context;
    private String idStr;
    public EditText editText_phone;
    public EditText editText_password;

    private ImageView image_login;
    public TextView textView_tryUse;
    public TextView textView_forgetPass;
    public TextView textView_register;

    /**
     * Dismisses the dialog first. A non-success code does nothing more.
     */
    private Response.Listener<String> loginResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            if (JsonUtils.isSuccessCode(response)) {
                Map<String, Object> resultMap = JsonUtils.isLogin(response);
                dealLogin(resultMap);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commonlogin);
        // The title's left image is turned into a back button that finishes this screen.
        titleLeftImage = titleFragment.getView_titlefragment_left();
        titleFragment.hide_RightPic();
        titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonLogin.this.finish();
            }
        });

        initId();
        forgetPasswordClick();
        registerClick();
    }

    /**
     * Needs image_login, bound by initId in onCreate, so it must be called after onCreate.
     */
    public void loginButtonOnClick(Context context, String idStr) {
        this.context = context;
        this.idStr = idStr;
        image_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login goes ahead only when neither field is empty.
                boolean isLoginPara = CheckNumberNormalization.checkInputDataIsEmpty(editText_phone, editText_password);
                if (isLoginPara) {
                    progressDialog = ProgressDialog.show(context, "", "正在登录", true);
                    userLogin();
                } else {
                    ToastUtil.showToastInfo("用户名、密码不能为空");
                }
            }
        });
    }

    /**
     * 用户登录验证
     */
    private void userLogin() {
        String phoneNum = editText_phone.getEditableText().toString();
        String password = editText_password.getEditableText().toString();
        // Only the MD5 of the password is sent.
        password = StringUtils.strToMD5(password);
        LoginParams mPrePareParams = new LoginParams(phoneNum, password);
        String loginURL = ComParameter.URL + "/user/login.do";
        // This activity itself serves as the error listener, so failures are handled by the base
        // class.
        BaseRequest loginRequest = new BaseRequest(Request.Method.POST, loginURL, loginResponseListener, this);
        loginRequest.setmPrePareParams(mPrePareParams);
        StudyCarApplication.getInstance().addRequestQueue(loginRequest, "login");
    }

    /**
     * 处理登录结果
     */
    private void dealLogin(Map<String, Object> resultMap) {
        // A ret_code of -1 produces no message at all.
        int retCode = (int) resultMap.get("ret_code");
        if (retCode != -1) {
            if (retCode == ComParameter.LOGIN_SUCCESSS) {
                // The session is written before TabHolder opens, so later screens can read the
                // token.
                writeLoginToCacheFile(resultMap.get("token"), resultMap.get("name"), resultMap.get("type"), resultMap.get("headpic"));
                ToastUtil.showToastInfo(getApplicationContext(), "登录成功");
                setResult(ComParameter.LOGINACTIVITY_LOGIN);
                Intent intent = new Intent(context, TabHolder.class);
                // Concatenating with "" turns the type into a string; a missing value becomes
                // "null".
                intent.putExtra("idStr", "" + resultMap.get("type"));
                startActivity(intent);

            } else if (retCode == ComParameter.LOGIN_UNEXSITUSER) {
                ToastUtil.showToastInfo(getApplicationContext(), "审核不通过");
            } else if (retCode == ComParameter.LOGIN_PASSWORDWRONG) {
                ToastUtil.showToastInfo(getApplicationContext(), "账号或者密码不正确");
            } else {
                // Any other code shows the server's err_msg as text.
                ToastUtil.showToastInfo(getApplicationContext(), resultMap.get("err_msg") + "");
            }
        }
    }


    /**
     * 处理登录成功 写入相关信息
     */
    private void writeLoginToCacheFile(Object token, Object name, Object type, Object headpic) {
        // The same map is written to both the login cache and the user-info cache.
        SaveInfoUtil saveInfoUtil = new SaveInfoUtil(getApplicationContext(), ComParameter.cacheLoginFileName);
        SaveInfoUtil saveUserInfoUtil = new SaveInfoUtil(getApplicationContext(), ComParameter.cacheUserInfoFileName);
        HashMap<String, Object> map = new HashMap<String, Object>();
        // "login" here, versus the "unlogin" written by the try-use link.
        map.put("loginState", "login");
        map.put("phoneNum", editText_phone.getEditableText().toString());
        map.put("name", name);
        map.put("type", type);
        map.put("headPic", headpic);
        map.put("token", token);
        saveInfoUtil.writeCacheInfo(map);
        saveUserInfoUtil.writeCacheInfo(map);
    }


    /**
     * Opens ForgetPasswordActivity.
     */
    public void forgetPasswordClick() {
        textView_forgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ForgetPasswordActivity.class));
            }
        });
    }

    /**
     * Opens RegisterActivity.
     */
    public void registerClick() {
        textView_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
            }
        });
    }


    /**
     * Must run after setContentView, since the fields are bound from that layout.
     */
    public void initId() {
        editText_phone = (EditText) findViewById(R.id.editText_commonlogin_phone);
        editText_password = (EditText) findViewById(R.id.editText_commonlogin_password);
        image_login = (ImageView) findViewById(R.id.imageView_commonlogin_login);
        textView_tryUse = (TextView) findViewById(R.id.textView_commonlogin_tryUse);
        textView_forgetPass = (TextView) findViewById(R.id.textView_commonlogin_forgetPass);
        textView_register = (TextView) findViewById(R.id.textView_commonlogin_register);
        textView_tryUse.setClickable(true);
        // Try-use writes only the login cache, with TRY_TOKEN and type "1", then opens TabHolder
        // with idStr "1". No request is made.
        textView_tryUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TabHolder.class);
                intent.putExtra("idStr", "1");
                SaveInfoUtil saveInfoUtil = new SaveInfoUtil(getApplicationContext(), ComParameter.cacheLoginFileName);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("loginState", "unlogin");
                map.put("token", ComParameter.TRY_TOKEN);
                map.put("type", "1");
                saveInfoUtil.writeCacheInfo(map);
                startActivity(intent);
            }
        });
    }

}
