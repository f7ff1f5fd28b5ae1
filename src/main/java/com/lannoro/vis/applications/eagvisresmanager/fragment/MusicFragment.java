/*
 * Lists the music files from the static FileActivity.musicBean as pages of ten in a swipeable
 * pager, five per row, and lets the user play, select and delete them. init copies the shared list
 * and splits it into one GridView per page. It then hands the pages to the pager adapter, and it
 * runs again after each load, refresh, delete or cancel. A pull-to-refresh rescans EAGVIS/Music on
 * external storage in a worker thread and reports back through the handler, as notifyData does
 * when loading ends. Delete acts on the entries collected in the static musicRemov list.
 */
package com.lannoro.vis.applications.eagvisresmanager.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannoro.vis.applications.eagvisresmanager.R;
import com.lannoro.vis.applications.eagvisresmanager.adapter.MusicViewAdapter;
import com.lannoro.vis.applications.eagvisresmanager.adapter.ViewPagerAdapter;
import com.lannoro.vis.applications.eagvisresmanager.model.MusicBean;
import com.lannoro.vis.applications.eagvisresmanager.ui.FileActivity;
import com.lannoro.vis.applications.resources.utils.QQRefreshHeader;
import com.lannoro.vis.applications.resources.utils.RefreshLayout;

import java.io.File;
import java.util.ArrayList;

//音乐
public class MusicFragment extends Fragment {
    /**
     * Number of pages of ten, rounded up: 23 files give 3 pages.
     */
    int pageCout;
    RelativeLayout relative_layout;
    ImageView ivProgress;
    TextView text_vis;
    LinearLayout lin_remove_yes, lin_remove_no;
    ArrayList<MusicBean> musicBean = new ArrayList<>();
    private LayoutInflater inflater;
    ViewPager viewPager;
    /**
     * Public and static, so it outlives any single fragment; it is read here when delete is
     * confirmed and emptied after delete or cancel.
     */
    public static ArrayList<MusicBean> musicRemov = new ArrayList<>();
    ArrayList<GridView> gridViewArrayList = new ArrayList<>();
    ViewPagerAdapter viewPagerAdapter;
    RefreshLayout refreshLayout;
    /**
     * Built on the thread that creates the fragment, so its messages run on that thread's looper;
     * what 0 ends the first load and what 1 ends a pull-to-refresh.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Only the message text is set here; init decides whether it is visible.
                    if (FileActivity.musicBean == null||FileActivity.musicBean.isEmpty()){
                        text_vis.setText(getString(R.string.no_resource));

                    }

                    ivProgress.clearAnimation();
                    ivProgress.setVisibility(View.GONE);
                    init();
                    break;
                case 1:
                    //刷新
                    init();
                    refreshLayout.refreshComplete();
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_eagaudioimage, null);
        ivProgress = (ImageView) view.findViewById(R.id.ivProgress);
        text_vis = (TextView) view.findViewById(R.id.text_vis_m);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        relative_layout = (RelativeLayout) view.findViewById(R.id.relative_layout);
        lin_remove_yes = (LinearLayout) view.findViewById(R.id.lin_remove_yes);
        lin_remove_no = (LinearLayout) view.findViewById(R.id.lin_remove_no);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        QQRefreshHeader header = new QQRefreshHeader(getActivity());
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs on a worker thread: the shared list is emptied and refilled by
                // FileActivity.getMusicFile, and message 1 brings the rebuild back to the
                // handler's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (FileActivity.musicBean != null) {
                            FileActivity.musicBean.clear();
                        }
                        FileActivity.getMusicFile(new File(Environment.getExternalStorageDirectory() + "/EAGVIS/Music"));
                        handler.sendEmptyMessage(1);
                    }
                }).start();
            }
        });
        viewPagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        Animation progressAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.dialog_progress_anim_eagaudioimage);
        ivProgress.startAnimation(progressAnimation);
        // Builds pages from whatever the shared list holds right now; the spinner keeps running
        // until notifyData reports that loading is finished.
        init();
        return view;
    }
    private void init() {
        try {
            //包含非点击一调用刷新的方法
            if (musicBean != null) {
                musicBean.clear();
            }
            if (gridViewArrayList != null) {
                gridViewArrayList.clear();
            }
            musicBean.addAll(FileActivity.musicBean);
            double ceil = Math.ceil(musicBean.size() * 1.0 / 10);
            pageCout = (int) ceil;
            for (int i = 0; i < pageCout; i++) {
                // Each page gets its own grid of five columns and its own adapter, which receives
                // the full list and the page index so it can take its slice of ten.
                GridView gridView = new GridView(getActivity());
                gridView.setNumColumns(5);
                MusicViewAdapter musicViewAdapter = new MusicViewAdapter(getActivity(), musicBean, i);
                gridView.setAdapter(musicViewAdapter);
                gridViewArrayList.add(gridView);
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.i("test", "onItemLongClick: 执行了长按 ");
                        // Selection mode is turned on only for the page that was long-pressed, and
                        // the delete bar is shown; returning true keeps the press from also
                        // counting as a click.
                        musicViewAdapter.startSelection();
                        musicViewAdapter.notifyDataSetChanged();
                        relative_layout.setVisibility(View.VISIBLE);
                        return true;
                    }
                });
                //播放音乐
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int page = viewPager.getCurrentItem();
                        // The position counts within the page, so the page offset is added: the
                        // fourth cell on the third page is index 2*10+3 = 23 of the full list.
                        String url = musicBean.get(page * 10 + position).getMusicPath();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri photoURI = FileProvider.getUriForFile(getActivity(),
                                            "com.lannoro.vis.fileprovider", new File(url));
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.putExtra("url", url);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(photoURI, "audio/*");
                                    startActivity(intent);
                                } else {
                                    // Older versions accept the plain file URI directly.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setDataAndType(Uri.fromFile(new File(url)), "audio/*");
                                    intent.putExtra("url", url);
                                    startActivity(intent);
                                }
                            }
                        }).start();
                    }
                });
                lin_remove_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除

                        if (musicRemov != null) {
                            //遍历musicRemov中的文件路径使用new File(String)删除
                            for (int x = 0; x < musicRemov.size(); x++) {
                                //删除添加的文件
                                new File(musicRemov.get(x).getMusicPath()).delete();
                                //从列表中移除对应条目
                                for (int existFile = 0; existFile < FileActivity.musicBean.size(); existFile++) {
                                    if (musicRemov.get(x).getMusicPath().equals(FileActivity.musicBean.get(existFile).getMusicPath())) {
                                        FileActivity.musicBean.remove(existFile);
                                    }
                                }
                            }
                        }
                        //根据设定的值改变CheckBox的显示方式
                        musicViewAdapter.endSelection();
                        //隐藏删除操作栏
                        relative_layout.setVisibility(View.GONE);
                        //刷新界面
                        init();
                        if (musicRemov != null) {//删除后清空集合
                            musicRemov.clear();
                        }
                    }
                });
                lin_remove_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消并清空集合
                        if (musicRemov != null) {//取消后清空集合
                            musicRemov.clear();
                        }
                        musicViewAdapter.endSelection();
                        relative_layout.setVisibility(View.GONE);
                        init();
                    }
                });
            }
            // The empty-state text shows only when no music is listed.
            if (musicBean != null && !musicBean.isEmpty()) {
                text_vis.setVisibility(View.GONE);

            } else {
                text_vis.setVisibility(View.VISIBLE);

            }
            Log.i("Music", "init: pageCout  ====  " + gridViewArrayList.size());
            // The whole rebuilt page list is passed to the pager adapter each time.
            viewPagerAdapter.add(gridViewArrayList);
        } catch (Exception e) {
            // Any exception while rebuilding is logged and dropped, so the caller never sees it.
            Log.e("newClient", "加载失败");
        }
    }


    public void notifyData() {
        // Can be called from a worker thread: the message makes the handler run case 0 on its own
        // thread.
        handler.sendEmptyMessage(0);
    }

    private boolean rename(int i, String name) {
        name = name + ".mp3";
        int k = 0;
        boolean re = true;
        while (k < musicBean.size()) {
            if (name.equals(musicBean.get(k).getMusicName())) {
                re = false;
            }
            k++;
        }
        if (re) {
            File file = new File(musicBean.get(i).getMusicPath());
            String path = musicBean.get(i).getMusicPath().replace(musicBean.get(i).getMusicName(), name);
            File file1 = new File(path);
            file.renameTo(file1);
        }
        return re;
    }
}
