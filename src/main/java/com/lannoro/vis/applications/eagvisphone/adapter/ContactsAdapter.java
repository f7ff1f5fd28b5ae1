/*
 * Backs a list view of contact or call entries, binding each Contacts item's name, phone and time
 * into an item_contacts row. The adapter holds whatever list it was last given and substitutes an
 * empty list for null, so the count and lookup methods never see null. Rows are recycled through a
 * ViewHolder stored in each row's tag.
 */
package com.lannoro.vis.applications.eagvisphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoro.vis.applications.eagvisphone.R;
import com.lannoro.vis.applications.eagvisphone.model.Contacts;
import com.lannoro.vis.applications.resources.base.BaseAdapter;

import java.util.ArrayList;

/**
 * 司机手机的通话记录/联系人列表：姓名、号码、时间
 */
public class ContactsAdapter extends BaseAdapter {

    private ArrayList<Contacts> contactsList;
    private Context mContext;

    public ContactsAdapter(Context context, ArrayList<Contacts> contactsList) {
        mContext = context;
        // Null becomes an empty list, so getCount and getItem need no null checks.
        this.contactsList = contactsList == null ? new ArrayList<Contacts>() : contactsList;
    }

    /**
     * null 视为空列表
     */
    public void refreshData(ArrayList<Contacts> contacts) {
        if (contacts == null) {
            this.contactsList = new ArrayList<>();
        } else {
            // The caller's list is kept by reference, not copied, so the caller's later edits to
            // it appear on the next redraw.
            this.contactsList = contacts;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contactsList.size();
    }

    @Override
    public Object getItem(int i) {
        return contactsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay the same across refreshData.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a fresh row pays for the base class's loadSDCardLayout and the three findViewById
        // lookups; a recycled row reuses the holder saved in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = loadSDCardLayout(LayoutInflater.from(mContext), viewGroup, R.layout.item_contacts, mContext);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All three fields are set again on every call, because a recycled row still shows the
        // previous entry's text.
        Contacts contacts = contactsList.get(position);
        holder.name.setText(contacts.getName());
        holder.phone.setText(contacts.getPhone());
        holder.time.setText(contacts.getTime());
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView phone;
        TextView time;
    }
}
