/*
 * Hosts the main screen as a TabHost inside an ActivityGroup, with each tab running its own
 * activity. The user type stored in the login cache picks the coach or the student set of three
 * activities. Tab i pairs activitys[i] with tabwidget_titles[i] and tabwidget_images[i], so the
 * two label arrays need at least as many entries as activitys. A tab-change listener recolors
 * every tab label so that only the current one is highlighted.
 */
package com.prinerix.studycar.activity.common;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.coach.CoachIndentActivity;
import com.prinerix.studycar.activity.coach.CoachMainActivity;
import com.prinerix.studycar.activity.coach.CoachMeActivity;
import com.prinerix.studycar.activity.student.StuIndentActivity;
import com.prinerix.studycar.activity.student.StuMainActivity;
import com.prinerix.studycar.activity.student.StuMeActivity;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.SaveInfoUtil;

/**
 * 类描述：TabHolder 承载主页面的TabWidget
 */
public class TabHolder extends ActivityGroup {

    private TabHost tabHost;

    // 学员端所使用的activity
    Class[] stuActivitys = {
            StuMainActivity.class,
            StuIndentActivity.class,
            StuMeActivity.class};

    // 教练端所使用的activity
    Class[] coachActivitys = {
            CoachMainActivity.class,
            CoachIndentActivity.class,
            CoachMeActivity.class
    };

    // 将要使用的activit
    Class[] activitys;

    // 标签名字
    private String[] tabwidget_titles = {"首页", "订单", "我"};
    // 标签图标
    private int[] tabwidget_images = {R.drawable.tab_main, R.drawable.tab_indent,
            R.drawable.tab_me};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_tabholder);
        SaveInfoUtil saveInfoUtil = new SaveInfoUtil(this, ComParameter.cacheLoginFileName);
        // "0" selects the coach activities and any other value selects the student ones; the value
        // is read from the same login cache file that SplashActivity checks with isLogin.
        String str_type = saveInfoUtil.getValueFromFile("type");
        if (str_type.equals("0")) {
            // 教练
            activitys = coachActivitys;
        } else {
            // 学员
            activitys = stuActivitys;
        }
        initTabView();
    }

    private void initTabView() {
        tabHost = (TabHost) findViewById(R.id.tabhost_main);
        // Tabs whose content is an Intent need this local activity manager; without it, addTab
        // throws.
        tabHost.setup(getLocalActivityManager());
        for (int i = 0; i < activitys.length; i++) {
            View view = View.inflate(this, R.layout.common_tab_layout, null);
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.imageView_tabwidget_main_icon);
            imageView
                    .setImageDrawable(getResources().getDrawable(tabwidget_images[i]));

            TextView textview = (TextView) view.findViewById(R.id.textView_tabwidget_main_name);
            textview.setText(tabwidget_titles[i]);
            tabHost.getTabWidget().setCurrentTab(0);
            // These colors only match the starting state, where tab 0 is current; after that,
            // colors are kept by the listener.
            if (i == 0) {
                textview.setTextColor(Color.parseColor("#41b6cb"));
            } else {
                textview.setTextColor(Color.rgb(200, 200, 200));
            }

            Intent intent = new Intent(this, activitys[i]);
            // The title also serves as the tab tag, so titles have to be distinct for tabs to be
            // told apart by tag.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabwidget_titles[i]).setIndicator(view)
                    .setContent(intent);
            tabHost.addTab(tabSpec);

            // Each pass of the loop replaces the previous listener with an equivalent one, so the
            // last one set is in effect. On any change it walks all indicator views and highlights
            // the one at getCurrentTab().
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String s) {
                    for (int j = 0; j < tabHost.getTabWidget().getChildCount(); j++) {
                        TextView textView = (TextView) tabHost.getTabWidget().getChildAt(j)
                                .findViewById(R.id.textView_tabwidget_main_name);
                        if (tabHost.getCurrentTab() == j) {
                            textView.setTextColor(Color.parseColor("#41b6cb"));
                        } else {
                            textView.setTextColor(Color.rgb(200, 200, 200));
                        }
                    }
                }
            });
        }

    }
}
