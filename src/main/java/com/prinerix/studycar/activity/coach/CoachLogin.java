/*
 * Sets up the shared login screen for coaches: it sets the title, binds the login button with the
 * "coach" role and hides the try-use text.
 */
package com.prinerix.studycar.activity.coach;

import android.os.Bundle;
import android.view.View;

import com.prinerix.studycar.activity.common.CommonLogin;

/**
 * Coach login
 */
public class CoachLogin extends CommonLogin {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleName("教练登录");
        loginButtonOnClick(this,"coach");
        textView_tryUse.setVisibility(View.GONE);
    }
}
