/*
 * Shows a title-less screen with two images that record the chosen role in the global
 * ComParameter.ID_TYPE (1 for student, 0 for coach) and then open the matching login activity. The
 * value is set before startActivity, so it is already in place when the login screen starts.
 */
package com.prinerix.studycar.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.coach.CoachLogin;
import com.prinerix.studycar.activity.student.StuLogin;
import com.prinerix.studycar.util.ComParameter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class IDSelectActivity extends BaseTitleActivity {

    //需要设置全局变量来保存类型

    @ViewInject(R.id.imageView_idselect_student)
    private ImageView imageViewStuID;
    @ViewInject(R.id.imageView_idselect_coach)
    private ImageView imageViewCoachID;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idselect);
        ViewUtils.inject(this);

        titleFragment.hide_titleContainer();
    }

    @OnClick({R.id.imageView_idselect_student, R.id.imageView_idselect_coach})
    public void imageViewOnClick(View v) {
        // The @OnClick binding covers only the two image ids, so one of the two cases always
        // assigns the intent before startActivity runs.
        Intent it = null;
        switch (v.getId()) {
            case R.id.imageView_idselect_student:
                it = new Intent(IDSelectActivity.this, StuLogin.class);
                ComParameter.ID_TYPE=1;
                break;
            case R.id.imageView_idselect_coach:
                it = new Intent(IDSelectActivity.this, CoachLogin.class);
                ComParameter.ID_TYPE=0;
                break;

            default:
                break;
        }
        startActivity(it);
    }
}
