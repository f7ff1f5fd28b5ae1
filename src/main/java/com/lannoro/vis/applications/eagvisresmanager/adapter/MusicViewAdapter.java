/*
 * Adapter for the music tab. It maps each MusicBean to its cover and name, and PageGridAdapter
 * handles paging, cell layout and multi-select.
 */
package com.lannoro.vis.applications.eagvisresmanager.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.lannoro.vis.applications.eagvisresmanager.fragment.MusicFragment;
import com.lannoro.vis.applications.eagvisresmanager.model.MusicBean;

import java.util.ArrayList;

//音乐界面
public class MusicViewAdapter extends PageGridAdapter<MusicBean> {

    public MusicViewAdapter(Context context, ArrayList<MusicBean> list, int curIndex) {
        // Selections go into MusicFragment.musicRemov, the same list object for every page built
        // while that field holds it.
        super(context, list, curIndex, MusicFragment.musicRemov);
    }

    @Override
    Bitmap bitmap(MusicBean item) {
        return item.getMusicBitmap();
    }

    @Override
    String name(MusicBean item) {
        return item.getMusicName();
    }
}
