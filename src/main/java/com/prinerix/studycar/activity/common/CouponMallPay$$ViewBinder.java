/*
 * Binds the seven view fields of CouponMallPay to views found by id in the given source, and
 * routes clicks on the Alipay and WeChat text labels to the target's onClick through debouncing
 * listeners. findRequiredView fails with the quoted description when an id is absent from the
 * layout, and castView converts the found view to the field's type. unbind clears the same seven
 * fields so the target stops holding the views.
 */
package com.prinerix.studycar.activity.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prinerix.studycar.R;

public class CouponMallPay$$ViewBinder<T extends CouponMallPay> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs when CouponMallPay calls ButterKnife.bind(this) after setContentView, so every id below
   * must exist in activity_indentpay or binding fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView_indentPay_price, "field 'textViewPrice'");
    target.textViewPrice = finder.castView(view, R.id.textView_indentPay_price, "field 'textViewPrice'");
    view = finder.findRequiredView(source, R.id.textView_indentPay_couponPrice, "field 'textViewCouponPrice'");
    target.textViewCouponPrice = finder.castView(view, R.id.textView_indentPay_couponPrice, "field 'textViewCouponPrice'");
    view = finder.findRequiredView(source, R.id.textView_indentPay_payPrice, "field 'textViewPayPrice'");
    target.textViewPayPrice = finder.castView(view, R.id.textView_indentPay_payPrice, "field 'textViewPayPrice'");
    view = finder.findRequiredView(source, R.id.image_alipay, "field 'imageViewAlipay'");
    target.imageViewAlipay = finder.castView(view, R.id.image_alipay, "field 'imageViewAlipay'");
    view = finder.findRequiredView(source, R.id.textView_indentPay_aliPay, "field 'textViewAliPay' and method 'onClick'");
    target.textViewAliPay = finder.castView(view, R.id.textView_indentPay_aliPay, "field 'textViewAliPay'");
    // The debouncing listener drops a click that arrives while a just-handled click is still
    // pending, so a quick double tap on a payment option reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_weixinpay, "field 'imageViewWeixinpay'");
    target.imageViewWeixinpay = finder.castView(view, R.id.image_weixinpay, "field 'imageViewWeixinpay'");
    view = finder.findRequiredView(source, R.id.textView_indentPay_weixinPay, "field 'textViewWeixinPay' and method 'onClick'");
    target.textViewWeixinPay = finder.castView(view, R.id.textView_indentPay_weixinPay, "field 'textViewWeixinPay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls each field set in bind; the click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.textViewPrice = null;
    target.textViewCouponPrice = null;
    target.textViewPayPrice = null;
    target.imageViewAlipay = null;
    target.textViewAliPay = null;
    target.imageViewWeixinpay = null;
    target.textViewWeixinPay = null;
  }
}
