package com.lannoro.vis.applications.eagvisplayer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lannoro.vis.applications.eagvisplayer.R;
import com.lannoro.vis.applications.eagvisplayer.adapter.MusicListAdapter;
import com.lannoro.vis.applications.eagvisplayer.model.Music;
import com.lannoro.vis.applications.eagvisplayer.model.MusicLocalData;
import com.lannoro.vis.applications.eagvisplayer.ui.MusicActivity;
import com.lannoro.vis.applications.eagvisplayer.ui.MusicPlayerActivity;
import com.lannoro.vis.applications.eagvisplayer.utils.FolderFileScanner;
import com.lannoro.vis.applications.eagvisplayer.utils.MusicFactory;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.applications.resources.base.BaseFragment;
import com.lannoro.vis.applications.resources.model.MusicIo;
import com.lannoro.vis.applications.resources.utils.QQRefreshHeader;
import com.lannoro.vis.applications.resources.utils.RefreshLayout;
import com.lannoro.vis.car.EagvisApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 汽车终端音乐播放
 */

public class CarTerminalMusicFragment extends BaseFragment {

    private List<Music> musicList = new ArrayList<>();
    /**
     * Null until refreshData first runs. Each call replaces it, so it targets the fragment
     * instance that refreshed most recently.
     */
    public static MyHandler myHandler;
    private ListView mListView;
    private MusicListAdapter mAdapter;
    private RefreshLayout refreshLayout;
    /**
     * List currently bound to the adapter, taken from musicsMap for selectIp. Null until the first
     * message 100 is handled.
     */
    private ArrayList<? extends MusicIo> list = null;
    ArrayList<MusicIo> musicsList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = loadSDCardLayout(inflater, container, R.layout.fragment_music_list);
        mListView = (ListView) view.findViewById(R.id.lv_music_list);

        // On a fresh fragment the list is still null, so the ListView has no adapter until message
        // 100 supplies one.
        if (list != null) {
            mAdapter = new MusicListAdapter(getContext(), list, false);
            mListView.setAdapter(mAdapter);
            MusicFactory.musicListAdapter = mAdapter;
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping the song that is already loaded, matched by title only, while playing
                // only reopens the player screen. Playback is not restarted.
                if (MusicActivity.musicIo != null && MusicActivity.musicIo.getTitle().equals(list.get(position).getTitle())) {
                    if (MusicFactory.musicActivity.isPlay) {
                        if (MusicPlayerActivity.myHandler != null) {
                            try {
                                Message message = new Message();
                                message.what = 100;
                                new Messenger(MusicPlayerActivity.myHandler).send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }
                        Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
                        startActivity(intent);
                        mListView.setSelection(position);
                        return;
                    }
                }

                // playPosition is set before notifyDataSetInvalidated so the redraw highlights the
                // tapped row.
                MusicPlayerActivity.isForeground = true;
                MusicActivity.playPosition = position;
                mAdapter.notifyDataSetInvalidated();
                MusicActivity.musicIo = list.get(position);
                MusicActivity activity = (MusicActivity) getActivity();

                // Only the remote branch records curPlayIp. That value is what the adapter
                // compares with selectIp when it decides which row to highlight.
                if (!"127.0.0.1".equals(MusicActivity.selectIp)) {
                    MusicActivity.curPlayIp = MusicActivity.selectIp;
                    activity.oneFile(MusicActivity.selectIp, MusicActivity.musicIo.getUrl(), position);
                } else {
                    activity.oneFileLocal(MusicActivity.musicIo.getUrl(), true);
                }
                MusicActivity.position = position;
                MusicActivity.isPlay = true;
                mListView.setSelection(position);
            }
        });

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        QQRefreshHeader qqRefreshHeader = new QQRefreshHeader(getActivity());
        refreshLayout.setRefreshHeader(qqRefreshHeader);

        refreshLayout.setRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新数据
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MusicActivity activity = (MusicActivity) getActivity();
                            if (!"127.0.0.1".equals(MusicActivity.selectIp)) {
                                activity.musicAll(MusicActivity.selectIp);
                            } else {

                                // A non-recursive folder scan is tried first, and a full audio
                                // scan is used only when it finds nothing. The result is stored
                                // under "localMusicsList", placed in musicsMap for this IP, and
                                // the whole map is persisted.
                                musicsList = FolderFileScanner.scanFilesWithNoRecursion();
                                if (musicsList.isEmpty()) {
                                    MusicLocalData localData = new MusicLocalData(activity);
                                    musicsList = localData.scanAllAudioFiles();
                                }
                                SpUtil.putList2(EagvisApplication.getInstance(), "localMusicsList", musicsList);
                                MusicActivity.musicsMap.put(MusicActivity.selectIp, musicsList);
                                SpUtil.putMap(EagvisApplication.getInstance(), "musicsMap", MusicActivity.musicsMap);
                            }
                            // The end of the refresh is signalled by a fixed 5000 ms delay, not by
                            // any result from musicAll.
                            handler.sendEmptyMessageDelayed(1, 5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });
        return view;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. It stops the refresh header,
     * rebuilds the list and shows a toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // If the fragment has been detached, getString throws and the catch swallows it.
                refreshLayout.refreshComplete();
                refreshData();
                EagvisApplication.EagToast(getString(R.string.refresh_finish), Toast.LENGTH_SHORT);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    //刷新数据
    public void refreshData() {
        // A fresh handler is created on every call. The message is then sent to it through a
        // Messenger, which for an in-process Handler simply enqueues the message.
        myHandler = new MyHandler();
        try {
            Message message = new Message();
            message.what = 100;
            new Messenger(myHandler).send(message);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    //刷新标记
    public void refreshFlag() {
        // Relies on myHandler already created by refreshData.
        try {
            Message message = new Message();
            message.what = 200;
            new Messenger(myHandler).send(message);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    //刷新标题
    public void refreshTile(String title) {
        try {
            Message message = new Message();
            message.what = 300;
            message.obj = title;
            new Messenger(myHandler).send(message);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }


    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    try {
                        // Re-reads the map on each message because refreshes replace the list
                        // stored for an IP.
                        list = MusicActivity.musicsMap.get(MusicActivity.selectIp);

                        // With no entry for this IP, an empty list is shown and a fetch is
                        // requested. The rows appear on a later message 100, after the map has
                        // been filled.
                        if (list == null) {
                            list = new ArrayList();

                            if (getActivity() != null) {
                                ((MusicActivity) getActivity()).musicAll(MusicActivity.selectIp);
                            }

                        }

                        // The adapter is rebuilt rather than notified because the list reference
                        // itself may have changed.
                        mAdapter = new MusicListAdapter(getContext(), list, false);

                        if (mListView != null) {
                            mListView.setAdapter(mAdapter);
                            MusicFactory.musicListAdapter = mAdapter;
                            MusicFactory.mListView = mListView;
                            // Scrolls to the playing song only when the device being shown is the
                            // one that is playing.
                            if (MusicActivity.selectIp.equals(MusicActivity.curPlayIp)) {
                                mListView.setSelection(MusicActivity.position);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 200:
                    // -1 matches no position, so the adapter draws no highlighted row.
                    MusicActivity.playPosition = -1;
                    mAdapter.notifyDataSetInvalidated();
                    break;

                case 300:
                    // Redraws using the current statics. The title carried in msg.obj is not read
                    // here.
                    mAdapter.notifyDataSetInvalidated();
                    break;
            }
        }
    }
}
