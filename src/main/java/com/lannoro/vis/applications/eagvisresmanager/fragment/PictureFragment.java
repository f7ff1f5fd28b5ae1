/*
 * Browses image files that FileActivity keeps in photoBean, scanned from EAGVIS/Pictures on
 * external storage. It shows them ten per ViewPager page in five-column grids, opens a tapped
 * image in an external viewer and deletes several marked images at once. init rebuilds the local
 * copy photoArrayList, one GridView per page, and the pager's content. Pull-to-refresh rescans on
 * a worker thread, and the result is posted to handler, which calls init; notifyData does the same
 * for the first load. Marked images sit in the static photoRemov list.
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
import com.lannoro.vis.applications.eagvisresmanager.adapter.ImageViewAdapter;
import com.lannoro.vis.applications.eagvisresmanager.adapter.ViewPagerAdapter;
import com.lannoro.vis.applications.eagvisresmanager.model.PhotoBean;
import com.lannoro.vis.applications.eagvisresmanager.ui.FileActivity;
import com.lannoro.vis.applications.resources.utils.QQRefreshHeader;
import com.lannoro.vis.applications.resources.utils.RefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureFragment extends Fragment implements AdapterView.OnItemLongClickListener {

    /**
     * Local copy of FileActivity.photoBean that the page adapters and the tap handler index into.
     * init rebuilds it.
     */
    private ArrayList<PhotoBean> photoArrayList = new ArrayList<>();
    /**
     * One GridView per page of ten images, cleared and refilled by every init.
     */
    ArrayList<GridView> gridViewArrayList = new ArrayList<>();
    ViewPager viewpager;
    ViewPagerAdapter viewPagerAdapter;
    /**
     * Page count, the image count divided by ten and rounded up.
     */
    int pageCout;
    ImageView ivProgress;
    TextView text_vis;
    RelativeLayout relative_layout;
    RefreshLayout refreshLayout;
    LinearLayout lin_remove_yes, lin_remove_no;
    /**
     * Static list of images marked for deletion, read on confirm and cleared on confirm or cancel.
     */
    public static ArrayList<PhotoBean> photoRemov = new ArrayList<>();
    List<ImageViewAdapter> list = new ArrayList<>();

    /**
     * Runs init straight away so any images already loaded appear at once. The spinner keeps
     * turning until message 0 arrives.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_image_eagaudioimage, null);
        ivProgress = (ImageView) view.findViewById(R.id.ivProgress);
        text_vis = (TextView) view.findViewById(R.id.text_vis_i);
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
                // The shared list is cleared before getImageFile refills it, so a rescan does not
                // add to the old entries. Message 1 moves the rebuild back to the handler's
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (FileActivity.photoBean != null) {
                            FileActivity.photoBean.clear();
                        }
                        FileActivity.getImageFile(new File(Environment.getExternalStorageDirectory() + "/EAGVIS/Pictures"));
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
     * Bound to the looper of the thread creating the fragment. Every message path ends in init
     * there, so the worker threads never touch views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // After the first load, the text is set to the no-resource message if the shared
                // list is missing or empty, and the spinner is stopped and hidden before
                // rebuilding.
                case 0:
                    if (FileActivity.photoBean == null || FileActivity.photoBean.isEmpty()) {
                        text_vis.setText(R.string.no_resource);
                    }
                    ivProgress.clearAnimation();
                    ivProgress.setVisibility(View.GONE);
                    init();

                    break;

                // The refresh header is closed only after the new pages are built.
                case 1:
                    init();
                    refreshLayout.refreshComplete();

                    break;

            }
        }
    };

    /**
     * 初始化gridView      添加适配器     添加点击事件
     */
    private void init() {
        ImageViewAdapter imageViewAdapter;
        try {
            if (photoArrayList != null) {
                photoArrayList.clear();
            }
            // There is no null check here. If FileActivity.photoBean is null, the exception goes
            // to the catch below and this rebuild stops.
            photoArrayList.addAll(FileActivity.photoBean);
            if (gridViewArrayList != null) {
                gridViewArrayList.clear();
            }


            // For example, 10 images give 1.0, which is 1 page. 11 images give 1.1, which rounds
            // up to 2 pages, the second holding one image. An empty list gives no pages.
            double d = photoArrayList.size() * 1.0 / 10;
            pageCout = (int) Math.ceil(d);//初始化页数
            for (int i = 0; i < pageCout; i++) {
                GridView gridView = new GridView(getActivity());
                gridView.setNumColumns(5);
                // Every adapter gets the full list and its page number i. The tap handler assumes
                // page i holds positions i*10 to i*10+9.
                imageViewAdapter = new ImageViewAdapter(getActivity(), photoArrayList, i);
                gridView.setAdapter(imageViewAdapter);
                gridViewArrayList.add(gridView);


                // A final copy is needed because the anonymous listeners below cannot capture the
                // reassigned imageViewAdapter.
                final ImageViewAdapter finalImageViewAdapter = imageViewAdapter;



                // Only the pressed page's adapter enters selection mode, and the delete bar is
                // shown. Returning true stops the press from also counting as a tap.
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Log.i("test", "onItemLongClick: 执行了长按 ");
                        finalImageViewAdapter.startSelection();
                        finalImageViewAdapter.notifyDataSetChanged();
                        relative_layout.setVisibility(View.VISIBLE);
                        return true;
                    }
                });

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Index in the full list from the pager's current page. For example, page
                        // 1, cell 7 gives 1*10+7 = 17.
                        int pos = viewpager.getCurrentItem() * 10 + i;

                        final File file = new File(photoArrayList.get(pos).getPhotoPath());

                        //启动新线程打开图片
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                                    Uri uri = FileProvider.getUriForFile(getActivity(), "com.lannoro.vis.fileprovider", file);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(uri, "image/*");
                                    startActivity(intent);
                                } else {
                                    //7.0以下使用原方法

                                    Intent intent = new Intent();
                                    //Android N后，文件路径只能为私有路径，file协议不能传递了
                                    intent.setAction(Intent.ACTION_VIEW);
                                    //设置intent的data和Type属性
                                    Uri data = Uri.fromFile(file);
                                    intent.setDataAndType(data, "image/*");
                                    //跳转
                                    startActivity(intent);
                                }
                            }
                        }).start();
                    }

                });
                //长按删除
                // Replaced on each loop pass, so after the loop it refers to the last page's
                // adapter. Zero pages leave any older listener in place.
                lin_remove_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each marked image is deleted from disk, with the result ignored, and
                        // shared entries with a matching path are removed. Selection then ends,
                        // the bar hides, the pages are rebuilt and the marks are cleared.
                        if (photoRemov != null) {

                            for (int j = 0; j < photoRemov.size(); j++) {
                                File deletefile = new File(photoRemov.get(j).getPhotoPath());
                                deletefile.delete();

                                for (int j1 = 0; j1 < FileActivity.photoBean.size(); j1++) {
                                    if (photoRemov.get(j).getPhotoPath().equals(FileActivity.photoBean.get(j1).getPhotoPath())) {
                                        FileActivity.photoBean.remove(j1);
                                    }
                                }
                            }

                        }
                        finalImageViewAdapter.endSelection();
                        relative_layout.setVisibility(View.GONE);
                        init();
                        if (photoRemov != null) {
                            photoRemov.clear();
                        }
                    }
                });
                // Cancelling drops the marks before rebuilding, so the new pages start with
                // nothing selected.
                lin_remove_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (photoRemov != null) {
                            photoRemov.clear();
                        }
                        finalImageViewAdapter.endSelection();
                        relative_layout.setVisibility(View.GONE);
                        init();
                    }
                });

            }

            // The empty text shows exactly when the rebuilt list has no images.
            if (photoArrayList == null || photoArrayList.isEmpty()) {
                text_vis.setVisibility(View.VISIBLE);
            } else {
                text_vis.setVisibility(View.GONE);
            }
            Log.i("Music", "init: pageCout  ====  " + gridViewArrayList.size());
            // The same list object is passed each time, after being cleared and refilled above.
            viewPagerAdapter.add(gridViewArrayList);//加载适配器

        } catch (Exception e) {
            // Any failure while rebuilding is logged without its details and swallowed.
            Log.e("newClient", "加载失败");
        }
    }

    //数据加载完成后刷新列表
    public void notifyData() {
        // Posting instead of calling init directly lets the loading thread call this method.
        handler.sendEmptyMessage(0);

    }

    //长按响应
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The grids built in init get their own anonymous long-click listeners, so this method
        // only logs and consumes the press for any view that registers the fragment itself.
        Log.i("test", "onItemLongClick:   长按事件  ");
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
