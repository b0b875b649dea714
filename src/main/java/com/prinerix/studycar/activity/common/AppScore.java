/*
 * Shows the rate-the-app page under the shared title bar: a WebView loads static page 4 from
 * ComParameter.URL, the right title picture is hidden and the left one finishes the activity.
 */
package com.prinerix.studycar.activity.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.prinerix.studycar.R;
import com.prinerix.studycar.util.ComParameter;

/**
 * @description:跪求"5分"界面
 */
public class AppScore extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialTitle();
        // Goes through BaseTitleActivity's override, which appends the web layout inside the title
        // parent, so the WebView lookup below can find it only after this call.
        super.setContentView(R.layout.common_web_layout);
        WebView webView = (WebView) findViewById(R.id.webView_common_showInfo);
        webView.loadUrl(ComParameter.URL + "/static/get.do?staticid=4");
    }
    private void initialTitle() {
        this.setTitleName("跪求5分");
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
