/*
 * List adapter that shows one row per Map entry, with the entry's drawable and title. Rows are
 * inflated through the base class's loadSDCardLayout and cached with a view holder.
 */
package com.lannoro.vis.applications.resources.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.base.BaseAdapter;
import com.lannoro.vis.applications.resources.model.Map;

import java.util.ArrayList;
import java.util.List;

public class MapMenuAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The empty list is replaced by the constructor's argument, and a null argument makes getCount
     * throw.
     */
    private List<Map> mMapList  = new ArrayList<Map>();

    public MapMenuAdapter(Context context,List<Map> mlist) {
        this.mContext = context;
        this.mMapList = mlist;
    }

    /**
     * Swaps the backing list without refreshing, so the caller must notify the adapter before the
     * new rows appear.
     */
    public void setmMapList(List<Map> mMapList) {
        this.mMapList = mMapList;
    }

    @Override
    public int getCount() {
        return mMapList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers get no Map back from getItem and must read
        // the list instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Inflate and look up child views only for a new row; recycled rows reuse the holder
        // stored in the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = loadSDCardLayout(LayoutInflater.from(mContext),parent, R.layout.item_menu_map, mContext);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_map_logo);
            holder.name= (TextView)convertView.findViewById(R.id.tv_map_title);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Both views are rebound on every call because a recycled row still shows its previous
        // entry.
        Map map = mMapList.get(position);
        holder.icon.setImageDrawable(map.getImageDrawable());
        holder.name.setText(map.getTitle());

        return convertView;
    }

    class  ViewHolder {
        public ImageView icon;
        public TextView name;
    }

}
