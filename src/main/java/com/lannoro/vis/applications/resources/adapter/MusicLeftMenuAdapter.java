/*
 * List adapter for a side menu of MusicMenu entries, where each row gets a background color,
 * indicator and icon images, and a name. A single checkPosition marks the selected row, and only
 * that row's indicator is visible. setCheckPosition changes the mark without redrawing, so the
 * adapter must be refreshed afterwards for the change to show.
 */
package com.lannoro.vis.applications.resources.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.base.BaseAdapter;
import com.lannoro.vis.applications.resources.model.MusicMenu;

import java.util.ArrayList;

public class MusicLeftMenuAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MusicMenu> mMenuList ;
    /**
     * Defaults to 0, so the first row shows its indicator until another position is set.
     */
    private int checkPosition;

    public MusicLeftMenuAdapter(Context mContext, ArrayList<MusicMenu> mMenuList) {
        this.mContext = mContext;
        this.mMenuList = mMenuList;
    }

    public int getCheckPosition() {
        return checkPosition;
    }

    public void setCheckPosition(int checkPosition) {
        this.checkPosition = checkPosition;
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            // Rows are inflated and their four child views looked up only once; a recycled row
            // reuses the holder from its tag.
            convertView = loadSDCardLayout(LayoutInflater.from(mContext),parent, R.layout.item_music_left_menu, mContext);
            holder.indicator =(ImageView)convertView.findViewById(R.id.iv_music_menu_indicator);
            holder.container = (LinearLayout)convertView.findViewById(R.id.ll_music_menu_container);
            holder.icon= (ImageView)convertView.findViewById(R.id.iv_music_menu_icon);
            holder.name = (TextView)convertView.findViewById(R.id.tv_music_menu_name);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        MusicMenu menu = mMenuList.get(position);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
        // stops this row from binding.
        holder.container.setBackgroundColor(Color.parseColor(menu.getColor()));
        holder.indicator.setImageResource(menu.getImage());
        holder.icon.setImageResource(menu.getMark());
        holder.name.setText(menu.getName());
        // Both branches are needed because recycled rows keep their last visibility. With
        // checkPosition 2, row 2 gets VISIBLE and rows 0, 1 and 3 get INVISIBLE, which still keeps
        // the indicator's space in the layout.
        if(checkPosition==position){
            holder.indicator.setVisibility(View.VISIBLE);
        }else {
            holder.indicator.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class  ViewHolder {
        public ImageView indicator ;
        public LinearLayout container ;
        public ImageView icon ;
        public TextView name ;
    }
}
