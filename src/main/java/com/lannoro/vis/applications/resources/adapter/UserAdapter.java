/*
 * Binds a list of User entries to item_user rows, showing each entry's name and IP text. Rows are
 * recycled without a holder, so both TextViews are looked up on every bind.
 */
package com.lannoro.vis.applications.resources.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.base.BaseAdapter;
import com.lannoro.vis.applications.resources.model.User;

import java.util.ArrayList;

/**
 * 在线手机列表：名称与 IP
 */
public class UserAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<User> mUserList;

    public UserAdapter(Context mContext, ArrayList<User> mUserList) {
        this.mContext = mContext;
        // Kept by reference, so changes to the caller's list appear once the adapter is notified.
        this.mUserList = mUserList;
    }

    @Override
    public int getCount() {
        // A null list means zero rows, so getView and getItem are never asked for an entry.
        return mUserList == null ? 0 : mUserList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The base class's loadSDCardLayout supplies the row only when there is nothing to
            // recycle.
            convertView = loadSDCardLayout(LayoutInflater.from(mContext), parent, R.layout.item_user, mContext);
        }
        User user = mUserList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_user_name)).setText(user.getName());
        ((TextView) convertView.findViewById(R.id.tv_user_ip)).setText(user.getIPadress());
        return convertView;
    }
}
