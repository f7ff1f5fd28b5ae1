package com.lannoro.vis.applications.resources.skinfunction.base;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannoro.vis.applications.resources.skinfunction.skin.SynchronizedLayout;
import com.lannoro.vis.applications.resources.skinfunction.utils.Constants;

public class BaseFragment extends Fragment {

    public View loadSDCardLayout(LayoutInflater layoutInflater,ViewGroup viewGroup, int layoutId){
        // Inflated detached from viewGroup, so the layout's own root is skinned and returned for the
        // caller (onCreateView, an adapter) to attach.
        View view = layoutInflater.inflate(layoutId, viewGroup, false);
        loadSDCardLayout(layoutId,view);
        return view;
    }
    public void loadSDCardLayout(int layoutId, View view){
        //判断是否使用皮肤
        if(TextUtils.isEmpty(Constants.skinName))return;
        // Skin files are matched by the layout's entry name.
        String resourceEntryName = getResources().getResourceEntryName(layoutId);
        SynchronizedLayout.loadDataFile(resourceEntryName,view,getContext());
    }
}
