package com.lannoro.vis.applications.eagvisresmanager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源管理器分页：每页一个 GridView，add 时整体替换
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> pages = new ArrayList<>();

    /**
     * Copies the pages, since the fragments clear and refill their own list on every rebuild.
     */
    public void add(List<? extends View> pages) {
        this.pages = new ArrayList<>(pages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Every page is new after add, so all old ones are dropped.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
