/*
 * Backs a skin-picker list. Each row shows a preview drawable from a SkinInfos entry and a label
 * numbered from its position. The list is held by reference and replaced as a whole through
 * refreshData, which then asks the list view to redraw.
 */
package com.lannoro.vis.applications.eagvissettings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.vis.applications.eagvissettings.R;
import com.lannoro.vis.applications.eagvissettings.model.SkinInfos;
import com.lannoro.vis.applications.resources.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SkinAdapter extends BaseAdapter {
    private Context mContext;
    private List<SkinInfos> skinList;

    public SkinAdapter(Context context, List<SkinInfos> list) {
        mContext = context;
        skinList = list;
    }

    /**
     * A null argument is replaced by an empty list so that getCount and getItem keep working;
     * otherwise the given list is kept directly, not copied.
     */
    public void refreshData(List<SkinInfos> skins) {
        if (skins == null) {
            skinList = new ArrayList<SkinInfos>();
        } else {
            skinList = skins;
        }
        //刷新list界面
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return skinList.size();
    }

    @Override
    public Object getItem(int position) {
        return skinList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Caches the three row views on the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        ImageView set_default_img;
        TextView skin_name;
        TextView skin_introduce;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated only when the list has no view to recycle; either way, the
        // holder's views are then refilled for this position.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = loadSDCardLayout(LayoutInflater.from(mContext), parent, R.layout.item_skin, mContext);
            holder.set_default_img = (ImageView) convertView.findViewById(R.id.set_default_skin);
            holder.skin_name = (TextView) convertView.findViewById(R.id.skin_name);
            holder.skin_introduce = (TextView) convertView.findViewById(R.id.skin_introduce);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.set_default_img.setImageDrawable(skinList.get(position).getDrawId());
        // Labels count from one: position 0 shows 皮肤1 and position 4 shows 皮肤5.
        holder.skin_name.setText("皮肤" + (position + 1));
        holder.skin_introduce.setText("皮肤介绍：暂无");
        return convertView;
    }

}
