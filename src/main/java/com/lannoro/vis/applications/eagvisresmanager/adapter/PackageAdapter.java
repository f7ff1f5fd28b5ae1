/*
 * Binds a list of PackageBean entries to single-line rows in a list view, one TextView per row,
 * reused through a ViewHolder. The text a row shows depends on the bean's type code, which getView
 * reads on each bind.
 */
package com.lannoro.vis.applications.eagvisresmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoro.vis.applications.eagvisresmanager.R;
import com.lannoro.vis.applications.eagvisresmanager.model.PackageBean;
import com.lannoro.vis.applications.resources.base.BaseAdapter;

import java.io.File;
import java.util.ArrayList;

public class PackageAdapter extends BaseAdapter {
    Context context;
    ArrayList<PackageBean> packageBeen;

    public PackageAdapter(Context context, ArrayList<PackageBean> packageBeen) {
        this.context = context;
        this.packageBeen = packageBeen;
    }

    @Override
    public int getCount() {
        return packageBeen.size();
    }

    @Override
    public Object getItem(int position) {
        return packageBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
           // A new row is built through the base class's loadSDCardLayout, and its TextView is
           // cached in the tag so reused rows skip the lookup.
           convertView= loadSDCardLayout(LayoutInflater.from(context), parent, R.layout.item_package_eagaudioimage, context);
            viewHolder = new ViewHolder();
            viewHolder.text_package = (TextView) convertView.findViewById(R.id.text_package);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (packageBeen != null && !packageBeen.isEmpty()) {
            // Type 1 shows only the last path segment of the URL, so "/sdcard/pkgs/demo.zip" shows
            // as "demo.zip"; type 2 shows the bean's name and type 3 a fixed string resource.
            if (packageBeen.get(position).getType()==1){
                File file = new File(packageBeen.get(position).getUrl());
                viewHolder.text_package.setText(file.getName() );
            }
            if (packageBeen.get(position).getType()==2){
                viewHolder.text_package.setText(packageBeen.get(position).getName());
            }
            if (packageBeen.get(position).getType()==3){
                viewHolder.text_package.setText(R.string.intent_address);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView text_package;
    }
}
