/*
 * Abstract list adapter with one helper. It inflates a row layout unattached, then has the
 * SkinInit singleton reskin the view, keyed by the layout's entry name.
 */
package com.lannoro.vis.applications.resources.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannoro.vis.applications.resources.skinfunction.skin.SkinInit;

public abstract class BaseAdapter extends android.widget.BaseAdapter {
    /**
     * 动态得到view，独立于baseactivity中
     *
     * @param inflater
     * @param viewById
     * @param viewLayoutId
     * @param context
     * @return
     */
    public View loadSDCardLayout(LayoutInflater inflater, ViewGroup viewById, int viewLayoutId, Context context) {
        // attachToRoot is false: the list attaches the row itself, but the parent's LayoutParams
        // still shape it.
        View view = inflater.inflate(viewLayoutId, viewById, false);
        SkinInit.getInstance().loadSDCardLayout(context.getResources().getResourceEntryName(viewLayoutId), context, view);
        return view;
    }
}
