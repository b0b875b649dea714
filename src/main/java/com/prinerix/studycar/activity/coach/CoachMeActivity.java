/*
 * Adapts the shared "me" screen for coaches: it renames list entries 0 and 2 and inserts an
 * address-management entry at index 3. It then builds the list, wires each row to a screen, and
 * points the header area at CoachDataActivity.
 */
package com.prinerix.studycar.activity.coach;

import android.os.Bundle;

import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.AboutMe;
import com.prinerix.studycar.activity.common.AppScore;
import com.prinerix.studycar.activity.common.MeActivity;

/**
 * 教练端我的界面
 */
public class CoachMeActivity extends MeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listItemNames.set(0,"我的学员");
        listItemNames.set(2,"教练协议");
        // Icons and names must be changed before initListViewInfo, and the icon and name are
        // inserted at the same index so the two lists stay aligned.
        listItemIcons.add(3, R.drawable.location_icon);
        listItemNames.add(3,"常用地址管理");
        initListViewInfo();
        // The order of this array must match the list rows after the insert at index 3.
        Class[] arrayClass = {CoachMyStus.class,CoachMyCoupons.class,CoachProtocol.class,
                CoachAddrManage.class,AboutMe.class,AppScore.class};
        listViewOnClick(this, arrayClass);
        rlayoutOnClick(this, CoachDataActivity.class);
    }
}
