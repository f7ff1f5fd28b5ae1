/*
 * A ViewPager adapter that pages through a list of ready-made views. It reuses
 * GuideViewPagerAdapter unchanged and only passes the list on to it.
 */
package com.lannoro.vis.applications.eagvismarket.adapter;

import android.view.View;

import com.lannoro.vis.applications.resources.adapter.GuideViewPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面适配器，每页是一个现成的 View（与引导页相同）
 */
public class MapPagerAdapter extends GuideViewPagerAdapter {
    public MapPagerAdapter(List<View> viewList) {
        super(viewList);
    }
}
