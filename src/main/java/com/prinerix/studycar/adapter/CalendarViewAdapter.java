/*
 * Pages through a fixed array of views with no practical end: page n shows views[n %
 * views.length], and a view is taken off its old parent before it is added again.
 */
package com.prinerix.studycar.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 日历的 ViewPager 适配器：页数不限，第 position 页复用 views[position % views.length]
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {
    private V[] views;

    public CalendarViewAdapter(V[] views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // Makes paging practically endless; with 3 views, page 7 shows views[7 % 3] = views[1].
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // An empty array makes this modulo throw ArithmeticException.
        V view = views[position % views.length];
        // 同一个视图会被多个页码复用，先从原来的位置移除
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 视图被后续页码复用，这里不移除
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public V[] getAllItems() {
        return views;
    }
}
