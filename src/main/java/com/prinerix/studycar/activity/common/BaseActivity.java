/*
 * Base for the app's activities: it locks each screen to portrait and keeps ActivityController in
 * step with the lifecycle, registering the activity on create, removing it on destroy and
 * recording the current one in ActivityController.ACTIVITY.
 */
package com.prinerix.studycar.activity.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.prinerix.studycar.util.ActivityController;

/**
 * @description 所有的Activity的间接父类
 */
public class BaseActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityController.ACTIVITY = this;
        ActivityController.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume so ACTIVITY follows whichever activity came back to the front, not
        // just the last one created.
        ActivityController.ACTIVITY = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityController.removeActivity(this);
    }

    /**
     * 关闭所有Activity
     */
    public void finishAllActivity() {
        ActivityController.finishAll();
    }
}
