/*
 * Generic grid adapter that copies one page of items and binds each cell's thumbnail, name and
 * checkbox; subclasses only map an item to its Bitmap and display name. The remove list is shared
 * by reference with the caller, so toggles made here are visible to whatever later acts on that
 * list. Each checkbox is recomputed from that list on every bind. startSelection and endSelection
 * only set a flag that binding reads.
 */
package com.lannoro.vis.applications.eagvisresmanager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannoro.vis.applications.eagvisresmanager.R;
import com.lannoro.vis.applications.resources.base.BaseAdapter;

import java.util.ArrayList;

/**
 * One page (10 items from curIndex * 10) of the picture, music and other tabs, on the same cell
 * layout and with the same multi-select rules as VideoGridViewAdapter: in selection mode a
 * thumbnail click adds the item to, or takes it out of, the tab's static remove list.
 */
abstract class PageGridAdapter<T> extends BaseAdapter {
    private Context context;
    private ArrayList<T> items = new ArrayList<>();
    /**
     * Not copied, so every toggle here adds to or removes from the caller's own list.
     */
    private ArrayList<T> removList;
    private int imgRealWidth;
    private boolean selectionMode = false;

    PageGridAdapter(Context context, ArrayList<T> items, int curIndex, ArrayList<T> removList) {
        this.context = context;
        this.removList = removList;
        // Each cell is a square one fifth of the screen width wide, for example 256 px on a screen
        // 1280 px wide.
        imgRealWidth = context.getResources().getDisplayMetrics().widthPixels / 5;
        // For example, curIndex 2 over 25 items copies indices 20 to 24, giving 5 cells; a
        // curIndex past the end gives an empty page.
        for (int i = curIndex * 10; i < items.size() && i < curIndex * 10 + 10; i++) {
            this.items.add(items.get(i));
        }
    }

    /** The thumbnail, or null for the ic_no_cover placeholder. */
    abstract Bitmap bitmap(T item);

    abstract String name(T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = loadSDCardLayout(LayoutInflater.from(context), parent, R.layout.item_video_grid_view_eagaudioimage, context);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.item_img_video);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_video);
        // The checkbox only mirrors the list; toggling happens through the thumbnail.
        checkBox.setClickable(false);
        // The checked state comes from the list on every bind, so a recycled cell never keeps
        // another item's tick; contains compares with equals.
        checkBox.setChecked(removList.contains(items.get(position)));
        if (selectionMode) {
            checkBox.setVisibility(View.VISIBLE);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    T item = items.get(position);
                    // remove returns true when the item was present, so one click takes it out and
                    // the next puts it back, and an item is never added twice this way.
                    if (!removList.remove(item)) {
                        removList.add(item);
                    }
                    // The state is read back from the list rather than flipped, so the box always
                    // matches the list.
                    checkBox.setChecked(removList.contains(item));
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
            // As in VideoGridViewAdapter: a row bound earlier in selection mode drops its toggle.
            img.setOnClickListener(null);
            img.setClickable(false);
        }
        // New layout params on every bind enforce the square size on recycled cells too.
        img.setLayoutParams(new RelativeLayout.LayoutParams(imgRealWidth, imgRealWidth));
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap bitmap = bitmap(items.get(position));
        // A null thumbnail falls back to ic_no_cover, decoded from resources on each such bind.
        img.setImageBitmap(bitmap != null ? bitmap : BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_no_cover));
        ((TextView) convertView.findViewById(R.id.video_name)).setText(name(items.get(position)));
        return convertView;
    }

    /** 设置长按标记 */
    public void startSelection() {
        // Affects only cells bound after this call; nothing here asks the grid to redraw.
        selectionMode = true;
    }

    /** 清除长按标记 */
    public void endSelection() {
        selectionMode = false;
    }
}
