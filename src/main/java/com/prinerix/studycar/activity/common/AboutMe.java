/*
 * Shows the About Us page under the shared title bar: a WebView loads static page 3 from
 * ComParameter.URL, the right title picture is hidden and the left one closes the screen.
 */
package com.prinerix.studycar.activity.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.prinerix.studycar.R;
import com.prinerix.studycar.util.ComParameter;

/**
 * @description "关于我们"功能
 */
public class AboutMe extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutme);
        initialTitle();
        // Both this call and the one above go through BaseTitleActivity's override, so the two
        // layouts are appended in order inside the title parent rather than replacing each other.
        super.setContentView(R.layout.common_web_layout);
        WebView webView = (WebView) findViewById(R.id.webView_common_showInfo);
        webView.loadUrl(ComParameter.URL + "/static/get.do?staticid=3");
    }

    private void initialTitle() {
        this.setTitleName("关于我们");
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
