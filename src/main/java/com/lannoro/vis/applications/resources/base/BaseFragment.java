/*
 * Fragment base that loads skinned layouts the same way as the adapter helper, but uses the
 * fragment's own context. It also returns the host activity's inflater instead of a per-fragment
 * one.
 */
package com.lannoro.vis.applications.resources.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannoro.vis.applications.resources.skinfunction.skin.SkinInit;

public class BaseFragment extends Fragment {
    private LayoutInflater mLayoutInflater;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * 动态得到view，独立于baseactivity中
     *
     * @param inflater
     * @param viewById
     * @param viewLayoutId
     * @return
     */
    public View loadSDCardLayout(LayoutInflater inflater, ViewGroup viewById, int viewLayoutId) {
        View view = inflater.inflate(viewLayoutId, viewById, false);
        // Both getResources() and getContext() need the fragment to be attached, so call this only
        // from onCreateView or later.
        SkinInit.getInstance().loadSDCardLayout(getResources().getResourceEntryName(viewLayoutId), getContext(), view);
        return view;
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {

        // Returns the activity's own inflater, so any factory set on it also applies to fragment
        // layouts. getActivity() is null once the fragment is detached.
        return this.getActivity().getLayoutInflater();
    }
}
