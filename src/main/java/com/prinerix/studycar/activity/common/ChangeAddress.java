/*
 * Lets a logged-in user change their address: the Save button posts the edit box text, with the
 * local token, to the address-update endpoint through the application's request queue. On a
 * success code the response listener copies the same text into the cached UserBean and closes the
 * screen; on either not-logged-in code it finishes the tracked activities and opens
 * IDSelectActivity. Network failures go to a DealErrorListener, not to this activity.
 */
package com.prinerix.studycar.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.prinerix.studycar.R;
import com.prinerix.studycar.bean.UserBean;
import com.prinerix.studycar.custom.DelImgEditText;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonParams;
import com.prinerix.studycar.service.DealErrorListener;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;

/**
 * @description "修改地址"界面
 */
public class ChangeAddress extends BaseTitleActivity {
    /**
     * Hides BaseTitleActivity's public field of the same name, so initTitle sets only this private
     * copy.
     */
    private FrameLayout titleLeftImage;
    private Button buttonSave;
    private DelImgEditText editTextAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changeaddress);
        initTitle();
        initialId();
    }

    private void initialId() {
        buttonSave = (Button) findViewById(R.id.button_ChangeAddress_Save);
        editTextAddress = (DelImgEditText) findViewById(R.id.delImgEdit_ChangeAddress_newAddress);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeAddressOnClick();
            }
        });
    }

    /**
     * Runs after the POST completes; any code other than success or the two not-logged-in codes
     * leaves the screen open with no action.
     */
    private Response.Listener<String> changeAddressResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {

            if (JsonUtils.isSuccessCode(s)) {
                ToastUtil.showToastInfo(ChangeAddress.this, "修改成功");
                UserBean userBean = UserBean.getUser();
                // Reads the edit box again when the reply arrives, so it stores what the field
                // holds then, which matches what was sent unless the user edited it meanwhile.
                userBean.setUserAddress("" + editTextAddress.getEditableText().toString());
                finish();
            } else if (JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE ||
                    JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                //如果返回的代码是用户未登录或者密码错误则跳转到登陆界面
                finishAllActivity();
                startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
            }
        }
    };

    public void changeAddressOnClick() {
        Log.e("修改名字", "yes");
        String url = ComParameter.URL + "/user/update/address.do";
        String strNewAddress = "" + editTextAddress.getEditableText().toString();
        // CommonParams pairs the local token with one key, here "address", and the new text; an
        // empty edit box still sends an empty address, since nothing checks it first.
        PrePareParams changeAddressParams = new CommonParams(StringUtils.getLocalToken(), "address", strNewAddress);
        DealErrorListener dealErrorListener = new DealErrorListener();
        BaseRequest changeAddressReq = new BaseRequest(Request.Method.POST, url, changeAddressResponseListener, dealErrorListener);
        changeAddressReq.setmPrePareParams(changeAddressParams);
        // Queued rather than sent here; the listener above runs later with the server's reply.
        StudyCarApplication.getInstance().addRequestQueue(changeAddressReq, "changeAddressReq");
    }

    /**
     * 初始化标题部分相关信息
     */
    private void initTitle() {
        this.setTitleName("修改地址");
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
