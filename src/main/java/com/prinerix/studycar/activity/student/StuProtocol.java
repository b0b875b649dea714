/*
 * Shows the student agreement. The title bar gets a back button that closes the screen, and a
 * WebView loads the server's static page with staticid=2 from the shared base URL.
 */
package com.prinerix.studycar.activity.student;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.BaseTitleActivity;
import com.prinerix.studycar.util.ComParameter;

public class StuProtocol extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialTitle();
        setContentView(R.layout.common_web_layout);
        WebView webView = (WebView) findViewById(R.id.webView_common_showInfo);
        webView.loadUrl(ComParameter.URL+"/static/get.do?staticid=2");
    }

    /**
     * Hides the right title icon and turns the left one into a back button that finishes this
     * activity.
     */
    private void initialTitle() {
        setTitleName("学员协议");
        titleLeftImage = titleFragment.getView_titlefragment_left();
        titleFragment.hide_RightPic();
        titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
