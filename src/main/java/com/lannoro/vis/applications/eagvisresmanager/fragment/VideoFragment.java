/*
 * Shows the videos held in the shared FileActivity.videoBean list as pages of five-column
 * GridViews inside a ViewPager, with one page for every ten videos. notifyData posts message 0,
 * which stops the loading spinner and rebuilds the pages. A pull-to-refresh rescans the Movies
 * folder on a worker thread and then posts message 1 to rebuild the pages again. Each rebuild goes
 * through init, which copies the shared list, creates one grid and adapter per page and wires the
 * click, long-press and selection-bar handlers. The static videoRemov list is read and cleared
 * here but never filled by this class.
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
import com.lannoro.vis.applications.eagvisresmanager.adapter.VideoGridViewAdapter;
import com.lannoro.vis.applications.eagvisresmanager.adapter.ViewPagerAdapter;
import com.lannoro.vis.applications.eagvisresmanager.model.VideoBean;
import com.lannoro.vis.applications.eagvisresmanager.ui.FileActivity;
import com.lannoro.vis.applications.resources.utils.QQRefreshHeader;
import com.lannoro.vis.applications.resources.utils.RefreshLayout;

import java.io.File;
import java.util.ArrayList;

public class VideoFragment extends Fragment {
    //view //布局
    private LayoutInflater inflater;

    // data
    // 资源管理器数据 根据磁盘返回的资源转换成该类型数据
    ArrayList<VideoBean> videoBean = new ArrayList<>();
    /**
     * Recreated on every init call; each entry is one page and the whole list is handed to the
     * pager adapter.
     */
    ArrayList<GridView> gridViewArrayList = new ArrayList<>(); //Grid数据
    ArrayList<VideoGridViewAdapter> adapters = new ArrayList<>(); //Grid的数据装饰单元
    /**
     * Static, so all instances share it; the confirm button deletes the files it lists and both
     * buttons empty it.
     */
    public static ArrayList<VideoBean> videoRemov = new ArrayList<>(); //多选数据
    /**
     * Ten items per page, rounded up: for example, 23 videos give ceil(2.3) = 3 pages, and an
     * empty list gives 0.
     */
    int pageCout; // 总页数参考
    Animation animation;
    // view
    ImageView ivProgress; //加载动画
    ViewPager viewpager; //展示的组件
    ViewPagerAdapter viewPagerAdapter; //ViewPage的数据装饰单元
    LinearLayout lin_remove_no;  //多选取消
    LinearLayout lin_remove_yes; // 多选确定
    RelativeLayout relative_layout; //多选布局
    TextView text_vis;  // 空数据提示
    ViewPagerAdapter viewPagerVedio;
    RefreshLayout refreshLayout; //刷新组件

    /**
     * 初始化界面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout params are not taken from the
        // container.
        View view = inflater.inflate(R.layout.fragment_video_eagaudioimage, null);
        ivProgress = (ImageView) view.findViewById(R.id.ivProgress);
        text_vis = (TextView) view.findViewById(R.id.text_vis);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        relative_layout = (RelativeLayout) view.findViewById(R.id.relative_layout);
        lin_remove_yes = (LinearLayout) view.findViewById(R.id.lin_remove_yes);
        lin_remove_no = (LinearLayout) view.findViewById(R.id.lin_remove_no);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        QQRefreshHeader header =new QQRefreshHeader(getActivity());
        refreshLayout.setRefreshHeader(header);
        // Refreshing always rebuilds the pages from disk, unlike notifyData, which only re-reads
        // the list already held in memory.
        refreshLayout.setRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Scanning the folder runs off the main thread; message 1 brings control back to
                // the handler, which rebuilds the pages and ends the pull animation.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(FileActivity.videoBean!=null){
                            // Emptied before the rescan so that the shared list reflects what this
                            // scan of the Movies folder finds.
                            FileActivity.videoBean.clear();
                        }
                        FileActivity.getVideoFile(new File(Environment.getExternalStorageDirectory()+"/EAGVIS/Movies"));
                        handler.sendEmptyMessage(1);
                    }
                }).start();

            }
        });

        //存放布局的ViewPage
        viewPagerVedio = new ViewPagerAdapter();
        // The pager gets its adapter before init runs, because init ends by pushing the pages into
        // viewPagerVedio.
        viewpager.setAdapter(viewPagerVedio);
        animation= AnimationUtils.loadAnimation(view.getContext(), R.anim.dialog_progress_anim_eagaudioimage);
        // The spinner keeps turning until message 0 clears the animation and hides the view.
        ivProgress.startAnimation(animation);
        // Builds the first pages from whatever the shared list already holds; this may be nothing
        // if the scan has not finished.
        init();
        return view;
    }


    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates the
     * fragment, so messages posted from worker threads are handled on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 0:
                        // Only sets the empty-state text; init decides whether text_vis is shown,
                        // based on the copied list.
                        if (FileActivity.videoBean == null || FileActivity.videoBean.isEmpty()) {
                            text_vis.setText(getString(R.string.no_resource));
                        }
                        ivProgress.clearAnimation();
                        ivProgress.setVisibility(View.GONE);
                        init();
                        break;
                    case 1:
                        init();
                        refreshLayout.refreshComplete();
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 初始化数据
     */
    private void init() {
        try {
            if (videoBean != null) {
                // The local copy is cleared and refilled so that repeated calls do not stack
                // duplicates.
                videoBean.clear();
            }
            if(FileActivity.videoBean!=null){
                videoBean.addAll(FileActivity.videoBean);
            }
            if (gridViewArrayList!=null){
                gridViewArrayList.clear();
            }
            // Converted to a double so the division by ten keeps its fraction for Math.ceil.
            double sizein = (double) videoBean.size();
            sizein = (sizein * 1.0 / 10);
            try {
                pageCout = (int) Math.ceil(sizein);
                for (int i = 0; i < pageCout; i++) {
                    GridView gridView = new GridView(getActivity());  //每页的数据
                    gridView.setNumColumns(5); //设置5列
                    // Every adapter receives the full list plus its page index i.
                    VideoGridViewAdapter gridViewAdapter = new VideoGridViewAdapter(getActivity(), videoBean, i); //每页的数据适配器
                    gridView.setAdapter(gridViewAdapter);
                    gridViewArrayList.add(gridView); //把GridView存在 ViewPagerAdapter 方便调取
                    gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Log.i("test", "onItemLongClick: 执行了长按 ");
                            // A long press switches only this page's adapter into selection mode
                            // and shows the confirm and cancel bar.
                            gridViewAdapter.startSelection();
                            Log.i("test", "onItemLongClick: adapters = " + adapters.size() + "   " + "viewpager.getCurrentItem() = " + viewpager.getCurrentItem());
                            gridViewAdapter.notifyDataSetChanged();
                            relative_layout.setVisibility(View.VISIBLE);
                            return true;
                        }
                    });
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Turns a position on the current page into an index in the full list:
                            // position 3 on page 2 gives 2 * 10 + 3 = 23.
                            final File file = new File(videoBean.get(viewpager.getCurrentItem() * 10 + i).getVideoPath());
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        Uri contentUri = FileProvider.getUriForFile(getActivity(),
                                                "com.lannoro.vis.fileprovider", file);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.setDataAndType(contentUri, "video/*");
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri uri = Uri.fromFile(file);
                                        intent.setDataAndType(uri, "video/*");
                                        startActivity(intent);
                                    }
                                }
                            }).start();
                        }
                    });

                    // These two button listeners are set again on every page pass, so only the
                    // ones from the last page stay attached and endSelection() runs on that page's
                    // adapter.
                    lin_remove_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                           // Each selected video's file is deleted, and entries with the same path
                           // are removed from the shared list.
                           if (videoRemov!=null){
                               for(int i=0;i<videoRemov.size();i++){
                                   File file  = new File(videoRemov.get(i).getVideoPath());
                                   file.delete();
                                   for(int j=0; j<FileActivity.videoBean.size();j++){
                                       if(videoRemov.get(i).getVideoPath().equals(FileActivity.videoBean.get(j).getVideoPath())){
                                           FileActivity.videoBean.remove(j);
                                       }
                                   }

                               }
                           }
                            // Selection ends before init rebuilds the pages from the shared list
                            // with the deleted entries already removed.
                            gridViewAdapter.endSelection();
                            relative_layout.setVisibility(View.GONE);
                            init();
                            // Cleared only after the rebuild, so the next selection starts empty.
                            if (videoRemov!=null){
                                videoRemov.clear();
                            }
                        }
                    });
                    lin_remove_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancelling clears the selection without touching any files.
                            if (videoRemov!=null){
                                videoRemov.clear();
                            }
                            gridViewAdapter.endSelection();
                            relative_layout.setVisibility(View.GONE);
                            init();
                        }
                    });

                }
                // The empty hint is shown exactly when there are no pages.
                if(videoBean!=null&&!videoBean.isEmpty()){
                    text_vis.setVisibility(View.GONE);
                }else {
                    text_vis.setVisibility(View.VISIBLE);
                }
                Log.i("Music", "init: pageCout  ====  " + gridViewArrayList.size());

                // Hands this rebuild's list of pages to the pager adapter.
                viewPagerVedio.add(gridViewArrayList);

            } catch (Exception e) {
                // Any failure while building the pages is logged and the rest of init is skipped.
                Log.e("newClient", "加载失败");
            }
        } catch (Exception e) {
            Log.e("newClient", "加载失败");
        }
    }

    /**
     * 提供其他人员主动通知刷新事件
     */
    public void notifyData() {
        // Safe to call from any thread, because the handler runs case 0 on its own looper.
        handler.sendEmptyMessage(0);
    }
}
