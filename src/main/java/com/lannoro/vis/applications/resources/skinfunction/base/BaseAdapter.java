/*
 * Abstract RecyclerView adapter base that holds a Context and an item click listener. It also
 * offers helpers that inflate a row layout and, when Constants.skinName is set, pass the layout's
 * entry name and root view to SynchronizedLayout.loadDataFile. Subclasses build their own view
 * holders, and onBindViewHolder does nothing here, so binding is left to overrides.
 */
package com.lannoro.vis.applications.resources.skinfunction.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannoro.vis.applications.resources.skinfunction.skin.SynchronizedLayout;
import com.lannoro.vis.applications.resources.skinfunction.utils.Constants;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context mContext;


    public OnItemClickListener onItemClickListener;//item点击事件


    public BaseAdapter(Context mContext){
        this.mContext = mContext;

    }

    /**
     * The listener is only stored, and this class never calls it. Null is accepted.
     */
    public  void setOnItemClickListener( OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderr, int position) {

    }


    public interface OnItemClickListener {
        void onItemClick(Object data);
    }

    /**
     * The row is inflated with attachToRoot false, so its own root is returned for RecyclerView to
     * attach while the parent still supplies layout params.
     */
    public View loadSDCardLayout(LayoutInflater layoutInflater,ViewGroup viewGroup, int layoutId){
        View view = layoutInflater.inflate(layoutId, viewGroup, false);
        loadSDCardLayout(layoutId,view);
        return view;
     }
    public void loadSDCardLayout(int layoutId,View view){
        // A null or empty skin name means no skin, so the view is left exactly as inflated.
        if(TextUtils.isEmpty(Constants.skinName))return;
            String resourceEntryName = mContext.getResources().getResourceEntryName(layoutId);
          SynchronizedLayout.loadDataFile(resourceEntryName,view,mContext);
    }
}
