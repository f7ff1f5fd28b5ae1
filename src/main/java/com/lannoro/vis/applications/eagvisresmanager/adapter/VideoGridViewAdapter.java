/*
 * Shows one page of up to ten videos in a grid, with a square thumbnail, a name and a checkbox in
 * each cell. The constructor copies only this page's slice of the full list, so positions here run
 * from 0 to at most 9 within the page. While selection mode is on, tapping a thumbnail adds the
 * video to, or takes it from, the static VideoFragment.videoRemov list that other code shares.
 * startSelection and endSelection only flip the flag, so the grid must be redrawn before the
 * checkboxes appear or disappear.
 */
package com.lannoro.vis.applications.eagvisresmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannoro.vis.applications.eagvisresmanager.R;
import com.lannoro.vis.applications.eagvisresmanager.fragment.VideoFragment;
import com.lannoro.vis.applications.eagvisresmanager.model.VideoBean;
import com.lannoro.vis.applications.resources.base.BaseAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

//视频界面
public class VideoGridViewAdapter extends BaseAdapter {

    public static final String CLICK_BEAN_VIDEO_PATH = "click_bean_video_path";
    private Context context;
    private ArrayList<VideoBean> videos;
    /**
     * Side of each thumbnail in pixels: a fifth of the screen width, set once in the constructor;
     * a value of 0 leaves the layout's own size in place.
     */
    private int imgRealWidth = 0;
    private boolean selectionMode = false;
    int curIndex;
    /**
     * After construction this holds one past the last index copied from the full list, e.g. 13 for
     * page 1 of a 13-item list.
     */
    int start ;

    public VideoGridViewAdapter(Context context, ArrayList<VideoBean> videos, int curIndex) {
        this.context = context;
        this.videos = new ArrayList<>();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        imgRealWidth = (metrics.widthPixels) / 5;
        this.curIndex = curIndex;
        // Page curIndex covers indices curIndex*10 to curIndex*10+9 of the full list; for page 2
        // of 23 videos the loop below copies indices 20, 21 and 22 and stops at the list's end.
        int first = curIndex * 10;
        start = first;
        int end = first + 10;
        Log.i("test", "VideoGridViewAdapter: start = sssss    " + start);
        for (int i = 0; i < videos.size(); i++) {
            Log.i("test", "init: ++++++++   " + videos.get(i).getVideoName());
        }
        while (start < videos.size() && start < end) {
            Log.i("test", "VideoGridViewAdapter: start = 33333333333    " + start);
            this.videos.add(videos.get(start));
            Log.i("test", "VideoGridViewAdapter: start = name    " + videos.get(first).getVideoName());
            start++;
        }
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos == null ? null : videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = loadSDCardLayout(LayoutInflater.from(context), parent, R.layout.item_video_grid_view_eagaudioimage, context);
            viewHolder = new ViewHolder();
            viewHolder.img_video = (ImageView) convertView.findViewById(R.id.item_img_video);
            viewHolder.video_name = (TextView) convertView.findViewById(R.id.video_name);
            viewHolder.checkBox_video = (CheckBox) convertView.findViewById(R.id.checkBox_video);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Touches on the checkbox are ignored. While selection mode is on, its state is set on
        // each bind and changed only through the thumbnail click listener.
        viewHolder.checkBox_video.setClickable(false);
        // The final copy lets the click listener below change this row's checkbox.
        final ViewHolder holder = viewHolder;
        if (selectionMode) {
            viewHolder.checkBox_video.setVisibility(View.VISIBLE);
            // A reused row shows this video's own membership, not the state of the video it
            // showed before.
            viewHolder.checkBox_video.setChecked(Collections.frequency(VideoFragment.videoRemov, videos.get(position)) > 0);
            viewHolder.img_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Membership is tested with equals, so a different VideoBean instance that is
                    // equal to this one counts as selected.
                    if (Collections.frequency(VideoFragment.videoRemov, videos.get(position)) > 0) {
                        //remove集合存在这条触发事件则取消选中状态
                        for (int x=0; x<VideoFragment.videoRemov.size(); x++){
                            //遍历找到相同的某条事件，确定其在集合中的来源
                            if (VideoFragment.videoRemov.get(x).equals(videos.get(position))){
                                VideoFragment.videoRemov.remove(x);
                            }
                        }
                        holder.checkBox_video.setChecked(false);
                    } else {
                        //不存在就添加状态
                        VideoFragment.videoRemov.add(videos.get(position));
                        holder.checkBox_video.setChecked(true);
                    }
                }
            });
        } else {
            viewHolder.checkBox_video.setVisibility(View.GONE);
            // A row bound earlier in selection mode drops its toggle, so a thumbnail tap reaches
            // the grid's item click again.
            viewHolder.img_video.setOnClickListener(null);
            viewHolder.img_video.setClickable(false);
        }
        if (videos.get(position).getVideoPath() != null) {
            Log.i("test", "getView: position    sssssssssssssss= " + position);
            if (imgRealWidth != 0) {
                // New layout params make the thumbnail a square of imgRealWidth on each side, and
                // FIT_XY stretches the image to fill it.
                RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(imgRealWidth, imgRealWidth);
                viewHolder.img_video.setLayoutParams(linearParams);
                viewHolder.img_video.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            if (videos.get(position).getVideoBitmap() != null) {
                viewHolder.img_video.setImageBitmap(videos.get(position).getVideoBitmap());
            } else {
                //当视频没有缩略图的时候加载没有图片时的缩略图
                InputStream is = context.getResources().openRawResource(R.drawable.ic_no_cover);
                Bitmap mBitmap = new BitmapDrawable(is).getBitmap();
                viewHolder.img_video.setImageBitmap(mBitmap);
            }
            viewHolder.video_name.setText(videos.get(position).getVideoName());
        }
        return convertView;
    }

    static class ViewHolder {
        private ImageView img_video;
        private TextView video_name;
        private CheckBox checkBox_video;
    }

    /***
     * 设置长按标记
     */
    public void startSelection(){
        // Takes effect only on the next bind of each row, so the grid must be redrawn for the
        // checkboxes to show.
        selectionMode = true;
    }

    /***
     * 清除长按标记
     */
    public void endSelection(){
        //为了复原，当长按选中后点击[取消]然后重新点击[删除]就不会再出现CheckBox
        selectionMode = false;
    }
}
