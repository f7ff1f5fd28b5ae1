/*
 * Adapter for the other-files tab. It supplies only names to PageGridAdapter.
 */
package com.lannoro.vis.applications.eagvisresmanager.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.lannoro.vis.applications.eagvisresmanager.fragment.OtherFragment;
import com.lannoro.vis.applications.eagvisresmanager.model.OtherBean;

import java.util.ArrayList;

//其他文件界面
public class OtherViewAdapter extends PageGridAdapter<OtherBean> {

    public OtherViewAdapter(Context context, ArrayList<OtherBean> list, int curIndex) {
        // Selections go into OtherFragment.otherRemov, shared by every page built while that field
        // holds it.
        super(context, list, curIndex, OtherFragment.otherRemov);
    }

    @Override
    Bitmap bitmap(OtherBean item) {
        // With no thumbnail, every cell on this tab shows the ic_no_cover placeholder.
        return null;
    }

    @Override
    String name(OtherBean item) {
        return item.getOtherName();
    }
}
