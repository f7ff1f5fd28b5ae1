/*
 * Binds a list of User records to rows that show a fixed avatar, the user's name and the user's IP
 * address. refreshData swaps the whole list by reference and then asks the attached list view to
 * redraw. getView reuses recycled rows through a holder stored in each row's tag, so child-view
 * lookups happen only when a row is first inflated.
 */
package com.lannoro.vis.applications.eagvisphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.vis.applications.eagvisphone.R;
import com.lannoro.vis.applications.resources.base.BaseAdapter;
import com.lannoro.vis.applications.resources.model.User;

import java.util.ArrayList;

public class DriversAdapter extends BaseAdapter {

    /**
     * Held by reference rather than copied, so changes the caller makes to the same list show up
     * at the next redraw.
     */
    private ArrayList<User> driversList;
    private Context mContext;

    public DriversAdapter(Context context, ArrayList<User> driversList) {
        mContext = context;
        this.driversList = driversList;
    }

    public void refreshData(ArrayList<User> user) {
        // A null argument becomes an empty list, so getCount and getView have a list to read after
        // any refresh.
        if (user == null) {
            this.driversList = new ArrayList<>();
        } else {
            this.driversList = user;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return driversList.size();
    }

    @Override
    public Object getItem(int i) {
        return driversList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A recycled row already carries its holder in its tag, so findViewById runs only for
        // newly inflated rows.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = loadSDCardLayout(inflater, viewGroup, R.layout.item_drivers_child, mContext);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.ip = (TextView) convertView.findViewById(R.id.tv_ip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar is reset on every bind because a recycled row may come from any earlier
        // position.
        holder.avatar.setImageResource(R.mipmap.ic_avatar);
        holder.name.setText(driversList.get(position).getName());
        holder.ip.setText(driversList.get(position).getIPadress());
        return convertView;
    }

    class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView ip;
    }
}
