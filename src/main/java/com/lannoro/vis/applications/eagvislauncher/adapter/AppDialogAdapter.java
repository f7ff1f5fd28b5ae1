/*
 * RecyclerView adapter showing one row per AppManagement.AnyType with its name, size, icon and an
 * action label. The icon comes from the caller's appIconMap, keyed by package name, when an entry
 * exists; otherwise Glide loads it from the item's icon URL. The list and map are the caller's own
 * objects, held by reference.
 */
package com.lannoro.vis.applications.eagvislauncher.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.lannoro.vis.applications.resources.appmanagement.AppManagement;
import com.lannoro.vis.applications.tizi.R;

import java.util.List;
import java.util.Map;

public class AppDialogAdapter extends RecyclerView.Adapter {
    private List<AppManagement.AnyType> anyTypes;
    private Context context;
    private Map<String, Drawable> appIconMap;

    public AppDialogAdapter(List<AppManagement.AnyType> anyTypes, Context context, Map<String, Drawable> appIconMap) {
        this.anyTypes = anyTypes;
        this.context = context;
        this.appIconMap = appIconMap;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = View.inflate(parent.getContext(), R.layout.item_app_dialog, null);
        return new MyHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyHolder myHolder = (MyHolder) holder;
        myHolder.appName.setText(anyTypes.get(position).getAppName());
        myHolder.appSize.setText(anyTypes.get(position).getSize());
        // A map entry wins over the URL, even if the item also has an icon URL.
        if (appIconMap.containsKey(anyTypes.get(position).getPackageName())) {
            myHolder.icon.setImageDrawable(appIconMap.get(anyTypes.get(position).getPackageName()));
        } else {
            // With neither a map entry nor a URL, the ImageView is left as it was.
            if (!TextUtils.isEmpty(anyTypes.get(position).getIconUrl())) {
                // A signature from the current time gives every bind a new cache key, so Glide
                // fetches the icon again instead of reusing a cached image.
                Glide.with(context).load(anyTypes.get(position).getIconUrl())
                        .signature(new ObjectKey(System.currentTimeMillis()))
                        .into(myHolder.icon);
            }
        }
        // Operation codes map to labels: 1 uninstall, 2 install, 3 update; any other value leaves
        // appState text unchanged.
        switch (anyTypes.get(position).getOperation()) {
            case 1:
                myHolder.appState.setText("卸载");
                break;
            case 2:
                myHolder.appState.setText("安装");
                break;
            case 3:
                myHolder.appState.setText("更新");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return anyTypes.size();
    }


    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids follow row order rather than item identity.
        return position;
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView appName;
        private TextView appState;
        private TextView appSize;

        public MyHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder and reused on every bind.
            icon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);
            appState = itemView.findViewById(R.id.app_state);
            appSize = itemView.findViewById(R.id.app_size);
        }
    }

}
