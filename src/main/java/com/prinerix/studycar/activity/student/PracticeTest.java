/*
 * Shows the theory-exam practice page: it sets the title bar with a back control, inflates the
 * shared web layout and loads one static page from the server base URL into its WebView.
 */
package com.prinerix.studycar.activity.student;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.BaseTitleActivity;
import com.prinerix.studycar.util.ComParameter;

/**
 * 理论考试页面
 */
public class PracticeTest extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialTitle();
        setContentView(R.layout.common_web_layout);

        WebView webView = (WebView) findViewById(R.id.webView_common_showInfo);
        // The staticid query value picks the page; the host is the same ComParameter.URL the coach
        // screens post to.
        webView.loadUrl(ComParameter.URL + "/static/get.do?staticid=6");
    }


    private void initialTitle() {
        setTitleName("理论考试模拟");
        titleLeftImage = titleFragment.getView_titlefragment_left();
        titleFragment.hide_RightPic();
        titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
        // The back control only closes this screen and returns to the one below it.
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
