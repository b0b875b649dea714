/*
 * Binds the three views of the schedule-adding screen into CoachScheduleAdded's fields and routes
 * clicks on both buttons to its onClick. ButterKnife.bind(this) runs bind, and it must finish
 * before the activity touches those fields. unbind clears the fields so the activity stops holding
 * the views.
 */
package com.prinerix.studycar.activity.coach;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prinerix.studycar.R;

public class CoachScheduleAdded$$ViewBinder<T extends CoachScheduleAdded> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the inflated layout, and the description
    // string names the field and method in that error.
    view = finder.findRequiredView(source, R.id.btn_coach_scheduleadded_added, "field 'button_added' and method 'onClick'");
    target.button_added = finder.castView(view, R.id.btn_coach_scheduleadded_added, "field 'button_added'");
    // DebouncingOnClickListener suppresses a rapid repeat click, so a double tap on add or publish
    // reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_coach_schedule_finishandprint, "field 'button_finish' and method 'onClick'");
    target.button_finish = finder.castView(view, R.id.btn_coach_schedule_finishandprint, "field 'button_finish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The list view gets no click listener here because each row wires its own clicks in the
    // activity's adapter.
    view = finder.findRequiredView(source, R.id.listView_coachschedule_added, "field 'listViewScheAddInfo'");
    target.listViewScheAddInfo = finder.castView(view, R.id.listView_coachschedule_added, "field 'listViewScheAddInfo'");
  }

  @Override public void unbind(T target) {
    target.button_added = null;
    target.button_finish = null;
    target.listViewScheAddInfo = null;
  }
}
