/*
 * Holds static references to two list views, the two music screens and two list adapters, so any
 * code in the process can reach them without passing them along.
 */
package com.lannoro.vis.applications.eagvisplayer.utils;

import android.widget.ListView;

import com.lannoro.vis.applications.eagvisplayer.adapter.MusicListAdapter;
import com.lannoro.vis.applications.eagvisplayer.ui.MusicActivity;
import com.lannoro.vis.applications.eagvisplayer.ui.MusicPlayerActivity;

public class MusicFactory {
    public static ListView mListView;
    public static ListView mListView2;
    public static MusicActivity musicActivity;
    public static MusicPlayerActivity musicPlayerActivity;
    public static MusicListAdapter musicListAdapter;
    public static MusicListAdapter musicListAdapter2;
}
