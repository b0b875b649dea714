/*
 * Looks up the four views of the change-work-city screen by resource id and stores them in the
 * screen's package-visible fields. It also wires a tap on the loading-error layout to the screen's
 * onClick, which retries the load; unbind clears the same fields.
 */
package com.prinerix.studycar.activity.coach;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prinerix.studycar.R;

public class ChangeWorkCity$$ViewBinder<T extends ChangeWorkCity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView expects each id to exist in source, and the quoted text names the field in
   * its failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView_ChangeWorkCity_city, "field 'listViewCity'");
    target.listViewCity = finder.castView(view, R.id.listView_ChangeWorkCity_city, "field 'listViewCity'");
    view = finder.findRequiredView(source, R.id.rlayout_loadingerror, "field 'rlayoutLoadingError' and method 'onClick'");
    target.rlayoutLoadingError = finder.castView(view, R.id.rlayout_loadingerror, "field 'rlayoutLoadingError'");
    // Debounced, so rapid repeated taps on the error layout do not start several reloads at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rlayout_ChangeWorkCity_info, "field 'rLayoutInfo'");
    target.rLayoutInfo = finder.castView(view, R.id.rlayout_ChangeWorkCity_info, "field 'rLayoutInfo'");
    view = finder.findRequiredView(source, R.id.rlayout_loading, "field 'rlayoutLoadingView'");
    target.rlayoutLoadingView = finder.castView(view, R.id.rlayout_loading, "field 'rlayoutLoadingView'");
  }

  /**
   * Nulls only the four bound fields; the click listener stays on the view.
   */
  @Override public void unbind(T target) {
    target.listViewCity = null;
    target.rlayoutLoadingError = null;
    target.rLayoutInfo = null;
    target.rlayoutLoadingView = null;
  }
}
