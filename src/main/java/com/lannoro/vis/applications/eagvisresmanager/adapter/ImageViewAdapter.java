/*
 * Adapter for the picture tab. It maps each PhotoBean to its thumbnail and name, and
 * PageGridAdapter handles paging, cell layout and multi-select.
 */
package com.lannoro.vis.applications.eagvisresmanager.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.lannoro.vis.applications.eagvisresmanager.fragment.PictureFragment;
import com.lannoro.vis.applications.eagvisresmanager.model.PhotoBean;

import java.util.ArrayList;

//图片界面
public class ImageViewAdapter extends PageGridAdapter<PhotoBean> {

    public ImageViewAdapter(Context context, ArrayList<PhotoBean> list, int curIndex) {
        // Selections go into PictureFragment.photoRemov, the same list object for every page built
        // while that field holds it.
        super(context, list, curIndex, PictureFragment.photoRemov);
    }

    @Override
    Bitmap bitmap(PhotoBean item) {
        return item.getPhotoBitmap();
    }

    @Override
    String name(PhotoBean item) {
        return item.getPhotoName();
    }
}
