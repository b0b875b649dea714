/*
 * Looks up the two splash views by id, casts them into SplashActivity's imageViewAds and buttonAds
 * fields, and routes the button's clicks to onClick(); unbind clears both fields.
 */
package com.prinerix.studycar.activity.common;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prinerix.studycar.R;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // If the id is absent from the layout, findRequiredView fails with an error that names the
        // quoted field.
        view = finder.findRequiredView(source, R.id.imageView_splashActivity_Ads, "field 'imageViewAds'");
        target.imageViewAds = finder.castView(view, R.id.imageView_splashActivity_Ads, "field 'imageViewAds'");
        view = finder.findRequiredView(source, R.id.button_splashActivity_Ads, "field 'buttonAds' and method 'onClick'");
        target.buttonAds = finder.castView(view, R.id.button_splashActivity_Ads, "field 'buttonAds'");
        // DebouncingOnClickListener drops clicks that arrive while an earlier click is still being
        // dispatched.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                    View p0
                ) {
                    target.onClick();
                }
            });
    }

    @Override public void unbind(T target) {
        target.imageViewAds = null;
        target.buttonAds = null;
    }
}
