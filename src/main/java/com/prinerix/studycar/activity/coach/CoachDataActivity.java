/*
 * Runs CommonData's setup, then calls its changeOwnInfoOnClick with this activity; everything else
 * is inherited from CommonData.
 */
package com.prinerix.studycar.activity.coach;

import android.os.Bundle;

import com.prinerix.studycar.activity.common.CommonData;

public class CoachDataActivity extends CommonData {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeOwnInfoOnClick(this);
    }


}
