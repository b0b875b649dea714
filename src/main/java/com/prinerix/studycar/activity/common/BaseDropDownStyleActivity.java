/*
 * Base for list screens: it appends a layout holding a DropDownListView, a loading view and an
 * error view inside the title parent, and starts with only the loading view shown. Subclasses
 * switch among the three with setViewVisible, or send any message to handler to reveal the list.
 */
package com.prinerix.studycar.activity.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.prinerix.studycar.R;
import com.prinerix.studycar.custom.DropDownListView;

public class BaseDropDownStyleActivity extends BaseTitleActivity {
    public DropDownListView dropDownListViewInfo;
    public RelativeLayout rlayoutLoadingView, rlayoutLoadingError;
    private FrameLayout rlayoutDropDownContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dropdown_style_layout);
        initialId();
        setViewVisible(rlayoutLoadingView);
    }

    //初始化
    private void initialId() {
        dropDownListViewInfo = (DropDownListView) findViewById(R.id.drDoListView_info);
        rlayoutLoadingView = (RelativeLayout) findViewById(R.id.rlayout_loading);
        rlayoutLoadingError = (RelativeLayout) findViewById(R.id.rlayout_loadingerror);
        rlayoutDropDownContainer=(FrameLayout)findViewById(R.id.flayout_dropDownActivity_container);
    }
    /**
     * Ignores msg.what and the message contents, so every message it receives hides the loading
     * and error views and shows the list.
     */
    Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            setViewVisible(dropDownListViewInfo);
        }
    };
    /**
     * Hides all three views first so at most one is visible; the match is by reference, so passing
     * any other view, or null, leaves all three hidden.
     */
    public void setViewVisible(View view) {
        rlayoutLoadingView.setVisibility(View.GONE);
        rlayoutLoadingError.setVisibility(View.GONE);
        dropDownListViewInfo.setVisibility(View.GONE);
        if (view == rlayoutLoadingView) {
            rlayoutLoadingView.setVisibility(View.VISIBLE);
        } else if (view == rlayoutLoadingError) {
            rlayoutLoadingError.setVisibility(View.VISIBLE);
        } else if (view == dropDownListViewInfo) {
            dropDownListViewInfo.setVisibility(View.VISIBLE);
        }
    }
}
