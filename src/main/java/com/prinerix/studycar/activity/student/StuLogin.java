/*
 * Student login screen: reuses the shared login page, sets its title, and logs in with the role
 * "student".
 */
package com.prinerix.studycar.activity.student;

import android.os.Bundle;

import com.prinerix.studycar.activity.common.CommonLogin;

public class StuLogin extends CommonLogin {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleName("学员登录");
        loginButtonOnClick(this,"student");
    }
}
