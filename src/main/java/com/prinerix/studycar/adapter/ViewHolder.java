/*
 * Holds one list row inflated from a layout, caches the row's child views by id, and offers the
 * setters that CommonAdapter subclasses call from convert. The holder is stored as the row's tag,
 * so when ListView hands back a recycled row, get finds the same holder and only updates its
 * position. The click helpers bind listeners that either open a page with an "infoId" extra or
 * open the dialer.
 */
package com.prinerix.studycar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prinerix.studycar.R;

/**
 * CommonAdapter 的列表项持有者：缓存项内的控件并提供常用的设置方法
 */
public class ViewHolder {
    private final SparseArray<View> mViews;
    private int mPosition;
    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        // Inflated against the parent without attaching it, so the row gets the parent's layout
        // params while the ListView does the attaching itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * 复用 convertView 中的持有者，没有则新建
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
                                 int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // Assumes the recycled view was built by this class, so its tag is a ViewHolder.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 通过id获取控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // The first lookup of an id searches the row with findViewById and caches the view; later
        // calls for the same id read it from the cache.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    /**
     * 设置订单状态文字，并按状态取颜色
     */
    public void setTextAndColor(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        int color;
        // A switch on a String matches with equals, so a null text throws NullPointerException;
        // any status other than the three cases below is coloured gray.
        switch (text) {
            case "已支付":
                color = mConvertView.getResources().getColor(R.color.text_blue_color);
                break;
            case "待评论":
                color = mConvertView.getResources().getColor(R.color.text_orange_color);
                break;
            case "已评论":
                color = Color.parseColor("#2e9e4f");
                break;
            default:
                color = mConvertView.getResources().getColor(R.color.text_gray_color);
                break;
        }
        view.setTextColor(color);
    }

    public void setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
    }

    public void setViewBackground(int viewId, int drawableId) {
        getView(viewId).setBackgroundResource(drawableId);
    }

    public void setImageByUrl(Context context, int viewId, String url) {
        ImageView view = getView(viewId);
        // ImageLoader.getInstance() returns the library's singleton, which must be initialized
        // before displayImage is called.
        ImageLoader.getInstance().displayImage(url, view);
    }

    /**
     * 点击控件打开 cls 页面，并以 "infoId" 传入 infoId
     */
    public void setOnClick(final Context context, final Class<?> cls, int viewId, final String infoId) {
        getView(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // infoId is captured when the listener is set, so a recycled row must call this
                // again to point at its new item.
                Intent intent = new Intent(context, cls);
                intent.putExtra("infoId", infoId);
                // 非 Activity 的上下文启动页面需要新任务标记
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * 点击图片打开 cls 页面，并以 "infoId" 传入 infoId
     */
    public void setImageOnClick(Context context, Class<?> cls, int viewId, String infoId) {
        setOnClick(context, cls, viewId, infoId);
    }

    public void setOnClicke(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }

    /**
     * 点击 clickViewId 控件时，用 phoneViewId 中显示的号码打开拨号界面
     */
    public void setCallPhoneClick(final Context context, final int phoneViewId, int clickViewId) {
        getView(clickViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read when the click happens, so it is whatever text the phone view
                // holds then, not when the listener was set.
                TextView phoneView = getView(phoneViewId);
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phoneView.getText().toString()));
                context.startActivity(intent);
            }
        });
    }
}
