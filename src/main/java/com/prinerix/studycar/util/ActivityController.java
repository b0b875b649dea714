/*
 * Keeps a static list of activities so that all of them can be closed at once. Entries join
 * through addActivity and leave only through removeActivity.
 */
package com.prinerix.studycar.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ActivityController
{

    public static final List<Activity> activities = new ArrayList<>();
    public static Context ACTIVITY;

    public static void finishActivity(Activity activity)
    {
        try
        {
            // An activity already finishing is skipped, and any exception is swallowed, so one
            // failing activity does not stop finishAll.
            if (!activity.isFinishing())
            {
                activity.finish();
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * 结束所有已记录的Activity
     */
    public static void finishAll()
    {
        // Finishing does not remove entries; the list still holds them until removeActivity is
        // called.
        for (Activity activity : activities)
        {
            finishActivity(activity);

        }
    }

    /**
     * 将当前的Activity加入
     */
    public static void addActivity(Activity activity)
    {
        // No duplicate check, so adding the same activity twice needs two removals.
        activities.add(activity);
    }

    /**
     * 将当前的Activity删除
     */
    public static void removeActivity(Activity activity)
    {
        activities.remove(activity);
    }

}
