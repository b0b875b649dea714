/*
 * Binds the order-confirmation screen's views onto a StuConfirmOrder activity and detaches them
 * again. bind looks up each required view by its layout id, casts it, and stores it in the
 * matching field of the target. It also hooks the buy button's click to the activity's onClick
 * handler. unbind clears those same thirteen fields so the activity no longer holds its views
 * after unbinding. The two methods must be kept in step: any field bound here needs a matching
 * reset in unbind.
 */
package com.prinerix.studycar.activity.student;

import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prinerix.studycar.R;
import com.prinerix.studycar.custom.CircleImageView;

/**
 * Generic over any subclass of StuConfirmOrder, so the same binder also fills the inherited fields
 * of a subclass.
 */
public class StuConfirmOrder$$ViewBinder<T extends StuConfirmOrder> implements ButterKnife.ViewBinder<T> {
  /**
   * The source is the object views are searched in, and the finder decides how that lookup
   * happens. Each step reuses the local view variable: it looks the view up by id, then casts it
   * into the target field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception when the id is absent from the inflated layout. The
    // quoted description names the field in that error, so a layout change that drops a view shows
    // up at bind time, not later as a null field.
    view = finder.findRequiredView(source, R.id.circleImg_stuConfirmOrder_headPic, "field 'circleImgHeadPic'");
    target.circleImgHeadPic = finder.castView(view, R.id.circleImg_stuConfirmOrder_headPic, "field 'circleImgHeadPic'");
    view = finder.findRequiredView(source, R.id.textView_stuConfirmOrder_coachName, "field 'textViewCoachName'");
    target.textViewCoachName = finder.castView(view, R.id.textView_stuConfirmOrder_coachName, "field 'textViewCoachName'");
    view = finder.findRequiredView(source, R.id.ratingBar_stuConfirmOrder_score, "field 'ratingBarScore'");
    target.ratingBarScore = finder.castView(view, R.id.ratingBar_stuConfirmOrder_score, "field 'ratingBarScore'");
    view = finder.findRequiredView(source, R.id.textView_stuConfirmOrder_score, "field 'textViewScore'");
    target.textViewScore = finder.castView(view, R.id.textView_stuConfirmOrder_score, "field 'textViewScore'");
    view = finder.findRequiredView(source, R.id.textView_stuConfirmOrder_traineeNum, "field 'textViewTraineeNum'");
    target.textViewTraineeNum = finder.castView(view, R.id.textView_stuConfirmOrder_traineeNum, "field 'textViewTraineeNum'");
    view = finder.findRequiredView(source, R.id.textView_stuConfirmOrder_price, "field 'textViewPrice'");
    target.textViewPrice = finder.castView(view, R.id.textView_stuConfirmOrder_price, "field 'textViewPrice'");
    view = finder.findRequiredView(source, R.id.textView_stuConfirmOrder_position, "field 'textViewPosition'");
    target.textViewPosition = finder.castView(view, R.id.textView_stuConfirmOrder_position, "field 'textViewPosition'");
    view = finder.findRequiredView(source, R.id.textView_stuConfirmOrder_CourseName, "field 'textViewCourseName'");
    target.textViewCourseName = finder.castView(view, R.id.textView_stuConfirmOrder_CourseName, "field 'textViewCourseName'");
    view = finder.findRequiredView(source, R.id.textView_stuConfirmOrder_CourseStudyAddress, "field 'textViewCourseStudyAddress'");
    target.textViewCourseStudyAddress = finder.castView(view, R.id.textView_stuConfirmOrder_CourseStudyAddress, "field 'textViewCourseStudyAddress'");
    view = finder.findRequiredView(source, R.id.textView_stuConfirmOrder_CourseStudyTime, "field 'textViewCourseStudyTime'");
    target.textViewCourseStudyTime = finder.castView(view, R.id.textView_stuConfirmOrder_CourseStudyTime, "field 'textViewCourseStudyTime'");
    view = finder.findRequiredView(source, R.id.textView_stuConfirmOrder_CoursePrice, "field 'textViewCoursePrice'");
    target.textViewCoursePrice = finder.castView(view, R.id.textView_stuConfirmOrder_CoursePrice, "field 'textViewCoursePrice'");
    view = finder.findRequiredView(source, R.id.textView_StuConfirmOrder_CapacityNum, "field 'textViewCapacityNum'");
    target.textViewCapacityNum = finder.castView(view, R.id.textView_StuConfirmOrder_CapacityNum, "field 'textViewCapacityNum'");
    // This description names both the field and the click method, because this one lookup serves
    // both the field assignment and the listener below.
    view = finder.findRequiredView(source, R.id.button_StuConfirmOrder_buy, "field 'buttonBuy' and method 'onClick'");
    target.buttonBuy = finder.castView(view, R.id.button_StuConfirmOrder_buy, "field 'buttonBuy'");
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap on buy reaches onClick
    // only once rather than opening two payment screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick();
      }
    });
  }

  /**
   * Resets every field set in bind, in the same order.
   */
  @Override public void unbind(T target) {
    target.circleImgHeadPic = null;
    target.textViewCoachName = null;
    target.ratingBarScore = null;
    target.textViewScore = null;
    target.textViewTraineeNum = null;
    target.textViewPrice = null;
    target.textViewPosition = null;
    target.textViewCourseName = null;
    target.textViewCourseStudyAddress = null;
    target.textViewCourseStudyTime = null;
    target.textViewCoursePrice = null;
    target.textViewCapacityNum = null;
    target.buttonBuy = null;
  }
}
