/*
 * Shows the coach agreement as a web page inside the shared web layout, under a title bar whose
 * left image closes the screen.
 */
package com.prinerix.studycar.activity.coach;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.BaseTitleActivity;
import com.prinerix.studycar.util.ComParameter;

public class CoachProtocol extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialTitle();
        setContentView(R.layout.common_web_layout);
        WebView webView=(WebView)findViewById(R.id.webView_common_showInfo);
        // Static page id 1 is fetched from the same base URL that CoachMyStus uses for its
        // requests.
        webView.loadUrl(ComParameter.URL+"/static/get.do?staticid=1");
    }

    private void initialTitle() {
        setTitleName("教练协议");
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
