/*
 * Renders music entries as numbered rows with title, singer and duration, and highlights the row
 * that is playing. The highlight comes from static fields of MusicActivity. A row lights up only
 * when the device being shown (selectIp) is the device that is playing (curPlayIp) and its
 * position equals playPosition. Callers change those statics and then invalidate the adapter to
 * redraw. A constructor flag can hide the singer column in every row.
 */
package com.lannoro.vis.applications.eagvisplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.vis.applications.eagvisplayer.R;
import com.lannoro.vis.applications.eagvisplayer.ui.MusicActivity;
import com.lannoro.vis.applications.resources.base.BaseAdapter;
import com.lannoro.vis.applications.resources.model.MusicIo;
import com.lannoro.vis.applications.resources.widget.CircleImageView;

import java.util.ArrayList;

public class MusicListAdapter extends BaseAdapter {
    private ArrayList<? extends MusicIo> mMusicList;

    private Context mContext;

    /**
     * When true, the singer text is GONE in every row; when false, it is VISIBLE.
     */
    private boolean isVisible = false;

    public MusicListAdapter(Context context, ArrayList<? extends MusicIo> list, boolean isVisible) {
        mContext = context;
        mMusicList = list;
        this.isVisible = isVisible;

    }

    @Override
    public int getCount() {
        return mMusicList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = loadSDCardLayout(inflater, viewGroup, R.layout.item_music_list, mContext);

            viewHolder.name = (TextView) convertView.findViewById(R.id.music_name);
            viewHolder.singer = (TextView) convertView.findViewById(R.id.music_singer);
            viewHolder.duration = (TextView) convertView.findViewById(R.id.music_duration);
            viewHolder.effect = (ImageView) convertView.findViewById(R.id.music_effect);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any failure while binding, such as a duration string that Integer.parseInt rejects, is
        // printed. The row is then returned with whatever a recycled view already held.
        try {
            MusicIo music = mMusicList.get(position);

            // Both branches set visibility explicitly because a recycled row keeps whatever state
            // it had at its previous position.
            if (isVisible) {
                viewHolder.singer.setVisibility(View.GONE);
            } else {
                viewHolder.singer.setVisibility(View.VISIBLE);
            }

            // Both outcomes reset colors and the effect icon, so a recycled row that was
            // highlighted does not keep the red styling.
            if (MusicActivity.selectIp.equals(MusicActivity.curPlayIp) && MusicActivity.playPosition == position) {
                viewHolder.name.setTextColor(Color.parseColor("#E54C3D"));
                viewHolder.singer.setTextColor(Color.parseColor("#E54C3D"));
                viewHolder.duration.setTextColor(Color.parseColor("#E54C3D"));
                viewHolder.effect.setVisibility(View.VISIBLE);
                viewHolder.effect.setBackgroundResource(R.drawable.voice);
                // The cast requires R.drawable.voice to be an animation drawable. The animation is
                // restarted each time the playing row is bound.
                AnimationDrawable ad = (AnimationDrawable) viewHolder.effect.getBackground();
                ad.start();
            } else {
                viewHolder.name.setTextColor(Color.parseColor("#FFFFFF"));
                viewHolder.singer.setTextColor(Color.parseColor("#FFFFFF"));
                viewHolder.duration.setTextColor(Color.parseColor("#FFFFFF"));
                viewHolder.effect.setVisibility(View.INVISIBLE);
            }

            // Numbering is 1-based, so position 0 shows "1. " followed by the title.
            viewHolder.name.setText((position + 1) + ". " + music.getTitle());
            String artist = music.getArtist();
            // Fallback text kept when the artist is null, or when it is "<unknown>" and the title
            // has no "-".
            String singer = "未知歌手";
            if (artist != null && artist.equals("<unknown>")) {
                // unknown artist: take the part of the title before "-"
                String title = music.getTitle();
                if(title.indexOf("-")!=-1){
                    // Only the text before the first "-" is kept: "Artist-Song" gives "Artist",
                    // and a title that starts with "-" gives an empty singer.
                    singer = title.split("-")[0];
                }
            } else if (artist != null) {
                singer = artist;
            }
            viewHolder.singer.setText(singer);
            // The time field is a millisecond count stored as a string and shown as mm:ss.
            viewHolder.duration.setText(toTime(Integer.parseInt(music.getTime())));
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    /**
     * Converts milliseconds to "mm:ss" text; for example, 215000 ms becomes 215 s, which is 3
     * minutes and 35 seconds, shown as "03:35". minute %= 60 keeps the minute field within 0..59.
     */
    public String toTime(int time) {

        time /= 1000;
        int minute = time / 60;
        int second = time % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }

    class ViewHolder {
        public CircleImageView avatar;
        public TextView name;
        public TextView singer;
        public TextView duration;
        public ImageView effect;
    }
}
