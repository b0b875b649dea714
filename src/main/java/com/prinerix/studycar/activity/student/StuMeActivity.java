/*
 * Builds the student's profile menu on top of MeActivity. It adds two entries to the inherited
 * icon and name lists before the list is built, then maps each row and the header area to the
 * screen it opens.
 */
package com.prinerix.studycar.activity.student;

import android.os.Bundle;

import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.AboutMe;
import com.prinerix.studycar.activity.common.AppScore;
import com.prinerix.studycar.activity.common.MeActivity;

public class StuMeActivity extends MeActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listItemIcons.add(5, R.drawable.gallery_icon);
        listItemNames.add(5, "报考指南");
        listItemIcons.add(6, R.drawable.gallery_icon);
        listItemNames.add(6, "理论考试模拟");
        initListViewInfo();
        // Order matters here: the entries inserted at positions 5 and 6 pair with TestGuide and
        // PracticeTest at indices 5 and 6 of this array.
        Class[] arrayClass = {StuMyCoach.class, StuMyCoupons.class, StuProtocol.class, AboutMe.class, AppScore.class,TestGuide.class,PracticeTest.class};
        listViewOnClick(this, arrayClass);
        rlayoutOnClick(this, StuDataActivity.class);
    }
}
