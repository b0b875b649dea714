/*
 * First step of changing the phone number: the user re-enters the password, which is hashed and
 * posted with the local token while an indeterminate progress dialog is shown. A success response
 * opens ChangePhoneNum2. Either not-logged-in code calls finishAllActivity and opens
 * IDSelectActivity. A network error shows the text from VolleyErrorHelper. The response listener
 * and the error listener each dismiss the dialog that was stored in the progressDialog field.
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
import com.prinerix.studycar.custom.DelImgEditText;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.CheckNumberNormalization;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;

/*
    操作功能介绍：
    1.在第一行输入栏中输入完整的手机号，在第二行输入栏中输入密码
    1.1点击下一步
    1.1.1如果信息都不为空
    1.1.1.1获取密码，验证后台密码
    1.1.1.1.1验证成功，跳转下一个界面（ChangePhoneNum2.class）
*/


public class ChangePhoneNum1 extends BaseTitleActivity implements View.OnClickListener {

    /*views*/
    private FrameLayout titleLeftImage;
    /**
     * Unlike the injected screens, these views are looked up by hand in initialId, so they stay
     * null until onCreate has called it.
     */
    private DelImgEditText delImgEditTextPhoneNum;
    private DelImgEditText delImgEditTextPassword;
    private Button buttonNext;

    /*progressDialog*/
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changephonenum1);
        initTitle();
        // initialId runs after initTitle and registers this activity as the next button's click
        // listener, which routes presses to onClick below.
        initialId();
    }

    private void initialId() {
        delImgEditTextPhoneNum = (DelImgEditText) findViewById(R.id.delImgEdit_ChangePhoneNum1_phoneNum);
        delImgEditTextPassword = (DelImgEditText) findViewById(R.id.delImgEdit_ChangePhoneNum1_password);
        buttonNext = (Button) findViewById(R.id.button_ChangePhoneNum1_next);
        buttonNext.setOnClickListener(this);
    }

    private void initTitle() {
        setTitleName("修改手机号");
        titleLeftImage = titleFragment.getView_titlefragment_left();
        titleFragment.hide_RightPic();
        titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePhoneNum1.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both fields must pass the check before anything is sent. The phone number is only
        // checked, because changePhoneNumValidationPassword receives only the password.
        if (CheckNumberNormalization.checkInputDataIsEmpty(delImgEditTextPhoneNum, delImgEditTextPassword))//1.1.1
        {
            String strPassword= "" + delImgEditTextPassword.getEditableText().toString();
            changePhoneNumValidationPassword(strPassword);
        } else
            ToastUtil.showToastInfo("信息不能为空");
    }

    private void changePhoneNumValidationPassword(String strPassword){

        String url = ComParameter.URL + "/user/update/phonenum_auth.do";
        // The dialog is kept in a field so the asynchronous listeners can dismiss it when the
        // reply or the error arrives.
        progressDialog= ProgressDialog.show(this, "", "核对中", true);

        // The password is hashed with strToMD5 and sent under the key "password" together with the
        // local token.
        PrePareParams valiPsswParams = new CommonParams(StringUtils.getLocalToken(), "password", StringUtils.strToMD5(strPassword));
        BaseRequest valiPasswReq = new BaseRequest(Request.Method.POST, url, valiPasswResponseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error branch shows the message first, then dismisses the dialog, so a failed
                // request does not leave the screen blocked.
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                progressDialog.dismiss();
            }
        });
        valiPasswReq.setmPrePareParams(valiPsswParams);
        StudyCarApplication.getInstance().addRequestQueue(valiPasswReq, "valiPasswReq");
    }

    private Response.Listener<String> valiPasswResponseListener =new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // Dismissing first closes the dialog on every reply, including codes that match
            // neither branch and otherwise give no feedback.
            progressDialog.dismiss();
            if (JsonUtils.isSuccessCode(s)) {
                // This activity is not finished, so pressing back on ChangePhoneNum2 returns here.
                startActivity(new Intent(ChangePhoneNum1.this, ChangePhoneNum2.class));
            } else if (JsonUtils.getResponseCode(s)== ComParameter.RESPONSE_UNLOGIN_CODE||JsonUtils.getResponseCode(s)== ComParameter.RESPONSE_UNLOGIN_CODE2) {
                ChangePhoneNum1.this.finishAllActivity();
                startActivity(new Intent(ChangePhoneNum1.this.getApplicationContext(), IDSelectActivity.class));
            }

        }
    };

}
