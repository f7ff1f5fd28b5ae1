/*
 * Lists the files that FileActivity keeps in otherBean, found under EAGVIS/Other on external
 * storage. It shows them in a ViewPager, ten per page in a five-column grid, and lets the user
 * open them or delete several at once. init copies the shared list into a local one, builds one
 * GridView per page and hands the grids to the ViewPagerAdapter. The first scan and
 * pull-to-refresh both end by sending a message to handler, so init always runs on the handler's
 * thread: message 0 comes from notifyData, message 1 from the refresh thread. Files marked for
 * deletion sit in the static otherRemov list.
 */
package com.lannoro.vis.applications.eagvisresmanager.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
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
import com.lannoro.vis.applications.eagvisresmanager.adapter.OtherViewAdapter;
import com.lannoro.vis.applications.eagvisresmanager.adapter.ViewPagerAdapter;
import com.lannoro.vis.applications.eagvisresmanager.model.OtherBean;
import com.lannoro.vis.applications.eagvisresmanager.ui.FileActivity;
import com.lannoro.vis.applications.resources.utils.QQRefreshHeader;
import com.lannoro.vis.applications.resources.utils.RefreshLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * 其他类型文件
 */

public class OtherFragment extends Fragment {


    /**
     * Local copy of FileActivity.otherBean. It is cleared and refilled by every init, and both the
     * page adapters and the click handler index into it.
     */
    ArrayList<OtherBean> otherBean = new ArrayList<>();
    /**
     * One GridView per page of ten items, cleared and refilled by every init.
     */
    ArrayList<GridView> gridViewArrayList = new ArrayList<>();
    /**
     * Static, so the same list is reachable from other classes and outlives this fragment
     * instance. This class only reads it when a delete is confirmed and clears it on confirm or
     * cancel.
     */
    public static ArrayList<OtherBean> otherRemov = new ArrayList<>();
    ImageView ivProgress;
    ViewPager viewpager;
    RelativeLayout relative_layout;
    LinearLayout lin_remove_yes, lin_remove_no;
    TextView text_vis;
    /**
     * Number of pages, the item count divided by ten and rounded up.
     */
    int pageCout;
    ViewPagerAdapter viewPagerAdapter;//适配器
    RefreshLayout refreshLayout;

    /**
     * Calls init once right away, so the pager shows whatever FileActivity.otherBean already holds
     * while the spinner keeps running. The spinner is stopped only when notifyData delivers
     * message 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_eagaudioimage, null);
        ivProgress = (ImageView) view.findViewById(R.id.ivProgress);
        text_vis = (TextView) view.findViewById(R.id.text_vis_o);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        relative_layout = (RelativeLayout) view.findViewById(R.id.relative_layout);
        lin_remove_yes = (LinearLayout) view.findViewById(R.id.lin_remove_yes);
        lin_remove_no = (LinearLayout) view.findViewById(R.id.lin_remove_no);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        //设置Header
        QQRefreshHeader header = new QQRefreshHeader(getActivity());
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The rescan runs off the main thread. It clears the shared list first so
                // getOtherFile fills it fresh rather than adding to the old entries. Message 1
                // then hands control back to handler to rebuild the pages.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (FileActivity.otherBean != null) {
                            FileActivity.otherBean.clear();
                        }
                        FileActivity.getOtherFile(new File(Environment.getExternalStorageDirectory() + "/EAGVIS/Other"));
                        handler.sendEmptyMessage(1);
                    }
                }).start();
            }
        });

        viewPagerAdapter = new ViewPagerAdapter();
        viewpager.setAdapter(viewPagerAdapter);

        Animation progressAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.dialog_progress_anim_eagaudioimage);
        ivProgress.startAnimation(progressAnimation);

        init();

        return view;
    }

    /**
     * A Handler made with no Looper argument binds to the looper of the thread that creates the
     * fragment. Worker threads post here so the view work in init runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // The first load has finished. The text is set to the no-resource message only
                // when nothing was found, and the spinner is stopped and removed before the pages
                // are rebuilt.
                case 0:
                    if (FileActivity.otherBean == null || FileActivity.otherBean.isEmpty()) {
                        text_vis.setText(getString(R.string.no_resource));
                    }
                    ivProgress.clearAnimation();
                    ivProgress.setVisibility(View.GONE);
                    init();

                    break;

                // refreshComplete comes after init, so the refresh header closes only once the new
                // pages are in place.
                case 1:
                    init();
                    refreshLayout.refreshComplete();

                    break;

            }
        }
    };

    private LayoutInflater inflater;

    /**
     * 初始化gridView      添加适配器     添加点击事件
     */
    private void init() {
        OtherViewAdapter otherViewAdapter;
        try {
            if (otherBean != null) {
                otherBean.clear();
            }
            if (FileActivity.videoBean != null) {
                otherBean.addAll(FileActivity.otherBean);
            }
            if (gridViewArrayList != null) {
                gridViewArrayList.clear();
            }
            // Multiplying by 1.0 forces floating division before rounding up. For example, 23
            // files give 2.3, which rounds to 3 pages holding 10, 10 and 3. Zero files give 0
            // pages, and the loop adds no grids.
            double d = otherBean.size() * 1.0 / 10;
            pageCout = (int) Math.ceil(d);//初始化页数
            for (int i = 0; i < pageCout; i++) {
                GridView gridView = new GridView(getActivity());
                gridView.setNumColumns(5);
                // Each adapter receives the whole list plus its page index i. The click handler
                // below relies on page i covering list positions i*10 to i*10+9.
                otherViewAdapter = new OtherViewAdapter(getActivity(), otherBean, i);
                gridView.setAdapter(otherViewAdapter);
                gridViewArrayList.add(gridView);

                // Anonymous listeners can only capture final locals, and otherViewAdapter is
                // reassigned on each pass, so each page's adapter is frozen here.
                final OtherViewAdapter finalOtherViewAdapter = otherViewAdapter;
                // A long press puts only this page's adapter into selection mode and shows the
                // confirm bar relative_layout. Returning true consumes the press.
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Log.i("test", "onItemLongClick: 执行了长按 ");
                        finalOtherViewAdapter.startSelection();
                        finalOtherViewAdapter.notifyDataSetChanged();
                        relative_layout.setVisibility(View.VISIBLE);
                        return true;
                    }
                });
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // Turns a cell position into an index in the whole list using the pager's
                        // current page. For example, on page 2, tapping cell 4 gives 2*10+4 = 24.
                        int pos = viewpager.getCurrentItem() * 10 + i;
                        final File file = new File(otherBean.get(pos).getOtherPath());

                        //启动新线程打开文件
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // From API 24 the file goes out as a content URI from the app's
                                // FileProvider, with a read grant for the receiving app. Older
                                // versions pass a plain file URI instead.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                                    Uri uri = FileProvider.getUriForFile(getActivity(), "com.lannoro.vis.fileprovider", file);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // Any path containing ".apk" anywhere, not only at the end, is
                                    // typed as a package archive. On API 26 and above, if installs
                                    // are not yet allowed, permission is requested with code 6666,
                                    // and the intent is still started straight after without
                                    // waiting for the answer.
                                    if(file.getAbsolutePath().contains(".apk")) {
                                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            if (!getActivity().getPackageManager().canRequestPackageInstalls()) {
                                                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, 6666);
                                            }
                                        }
                                    }
                                    else {
                                        // Files other than packages get a wildcard type, so any
                                        // viewer on the device may offer to open them.
                                        intent.setDataAndType(uri, "*/*");
                                    }
                                    startActivity(intent);
                                } else {
                                    //7.0以下使用原方法

                                    Intent intent = new Intent();
                                    //Android N后，文件路径只能为私有路径，file协议不能传递了
                                    intent.setAction(Intent.ACTION_VIEW);
                                    //设置intent的data和Type属性
                                    Uri data = Uri.fromFile(file);
                                    intent.setDataAndType(data, "*/*");
                                    //跳转
                                    startActivity(intent);
                                }
                            }
                        }).start();


                    }
                });

                //长按删除
                // Set again on every loop pass, so only the last page's adapter is captured. With
                // no pages, the buttons keep their earlier listeners.
                lin_remove_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // For each marked file, the file is deleted from disk, with the result of
                        // delete ignored, and shared entries with the same path are removed. The
                        // pages are then rebuilt from the updated shared list, and the marks are
                        // cleared after that.
                        if (otherRemov != null) {

                            for (int j = 0; j < otherRemov.size(); j++) {
                                File deletefile = new File(otherRemov.get(j).getOtherPath());
                                deletefile.delete();

                                for (int j1 = 0; j1 < FileActivity.otherBean.size(); j1++) {
                                    if (otherRemov.get(j).getOtherPath().equals(FileActivity.otherBean.get(j1).getOtherPath())) {
                                        FileActivity.otherBean.remove(j1);
                                    }
                                }

                            }

                        }
                        finalOtherViewAdapter.endSelection();
                        relative_layout.setVisibility(View.GONE);
                        init();
                        if (otherRemov != null) {
                            otherRemov.clear();
                        }
                    }
                });
                // Cancelling clears the marks first, then leaves selection mode and rebuilds the
                // pages, so nothing stays drawn as selected.
                lin_remove_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (otherRemov != null) {
                            otherRemov.clear();
                        }
                        finalOtherViewAdapter.endSelection();
                        relative_layout.setVisibility(View.GONE);
                        init();
                    }
                });


            }
            // The no-resource text is visible exactly when the rebuilt list is empty.
            if (otherBean == null || otherBean.isEmpty()) {
                text_vis.setVisibility(View.VISIBLE);
            } else {
                text_vis.setVisibility(View.GONE);
            }
            Log.i("Music", "init: pageCout  ====  " + gridViewArrayList.size());
            // The same list object is passed on each rebuild, after being cleared and refilled
            // above.
            viewPagerAdapter.add(gridViewArrayList);//加载适配器

        } catch (Exception e) {
            // Any exception during the rebuild is caught here and logged without its details, so
            // init returns quietly.
            Log.e("newClient", "加载失败");
        }
    }

    public void notifyData() {
        // Only posts a message, so callers on a loading thread can use it while init still runs on
        // the handler's thread.
        handler.sendEmptyMessage(0);

    }
}
