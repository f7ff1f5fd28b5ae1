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
        // With attachToRoot true and a non-null viewGroup, inflate returns viewGroup itself, so
        // the skin is applied to that container and the container is returned.
        View view = layoutInflater.inflate(layoutId, viewGroup, true);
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
