/*
 * Shows the student's own profile page using the shared profile screen, with editing turned on and
 * the city row hidden.
 */
package com.prinerix.studycar.activity.student;

import android.os.Bundle;
import android.view.View;

import com.prinerix.studycar.activity.common.CommonData;

/**
 * 学员个人资料页面
 */
public class StuDataActivity extends CommonData {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the inherited click handlers for editing one's own information.
        changeOwnInfoOnClick(this);
        //隐藏城市选择
        rlayoutCoachCity.setVisibility(View.GONE);
    }
}
