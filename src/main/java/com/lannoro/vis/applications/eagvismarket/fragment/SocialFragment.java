/*
 * Shows the social area's apps as a horizontally paged grid of five slots per page, filled from
 * the AppInfo list passed in the fragment arguments under "list". dataLoad inflates one page
 * layout per page, wraps each slot's views in a ViewObject kept in the static map under a running
 * index, fills the slots that have an app, and hands the pages to a MapPagerAdapter. The same
 * index is set as a view tag on each filled slot's icon and row, so a click finds the app in
 * mAppInfoList and opens the detail activity. Download progress reaches the slots through the
 * static MyHandler, whose messages carry that index, and refreshData rebuilds everything from a
 * new list.
 */
package com.lannoro.vis.applications.eagvismarket.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.lannoro.vis.applications.eagvismarket.R;
import com.lannoro.vis.applications.eagvismarket.adapter.MapPagerAdapter;
import com.lannoro.vis.applications.eagvismarket.model.AppInfo;
import com.lannoro.vis.applications.eagvismarket.model.ViewObject;
import com.lannoro.vis.applications.eagvismarket.util.DownloadInfo;
import com.lannoro.vis.applications.eagvismarket.util.PackagerUtils;
import com.lannoro.vis.applications.resources.utils.Pageable;
import com.lannoro.vis.applications.resources.base.BaseFragment;
import com.lannoro.vis.car.EagvisApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：软件商店“社交”区域的分页展示
 *       除了最后一页可能少于5个，其他页都是5个
 */
public class SocialFragment extends BaseFragment {
    /**
     * Pager showing one inflated page per group of five apps; its adapter is set only at the end
     * of a dataLoad that finishes without an exception.
     */
    private ViewPager mViewPager;
    /**
     * Page views in display order; dataLoad only appends, so refreshData must clear it before a
     * rebuild.
     */
    private List<View> viewList = new ArrayList<>();
    /**
     * Slot views keyed by global slot index, so page i owns keys 5*i to 5*i+4; static, so
     * MyHandler and every instance of this fragment share it, and each dataLoad overwrites keys
     * from 0 upward.
     */
    public static Map<Integer, ViewObject> map = new HashMap<>();
    private List<AppInfo> mAppInfoList;
    /**
     * Replaced in each onCreateView, so the last created instance is the one reachable through the
     * class; built with no Looper argument, it handles messages on the thread that ran
     * onCreateView.
     */
    public static MyHandler myHandler;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = loadSDCardLayout(inflater,container, R.layout.fragment_shop_map);
        
        mViewPager = (ViewPager) contentView.findViewById(R.id.vp_shop_map);
        // The gap between neighbouring pages, in pixels.
        mViewPager.setPageMargin(20);
        
        myHandler = new MyHandler();
        
        Bundle args = this.getArguments();
        // getArguments() must not be null here; a missing "list" leaves mAppInfoList null, and
        // dataLoad then fails inside its try block and sets no adapter.
        mAppInfoList = args.getParcelableArrayList("list");
        dataLoad();
        return contentView;
    }
    /**
     * 描述：实现数据填充的方法，先将数据填充到页面
     */
    public void dataLoad() {
        // Any exception while building is caught and printed, leaving the pager with whatever
        // adapter it had before.
        try {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            int size = mAppInfoList.size();  //应用总数
            int numPerPage = 5;            //每页应用数目
            // The page count comes from Pageable, given five per page and the app total.
            Pageable pageable = new Pageable(numPerPage, size);
            int pages = pageable.getPages();
            // Counts finished pages so the last one can be detected; after its increment it always
            // equals i+1.
            int jj = 0;
            // Runs across all pages, so each slot's key equals the global app index shown in it:
            // with 12 apps, the third page holds keys 10 to 14.
            int tag = 0;
            for (int i = 0; i < pages; i++) {
                // Each page is a fresh inflation of the same five-slot layout, with no parent.
                View layout = inflater.inflate(R.layout.page_shop_map, null);
                LinearLayout linearLayout0 = (LinearLayout) layout.findViewById(R.id.ll_app_layout1);
                LinearLayout linearLayout1 = (LinearLayout) layout.findViewById(R.id.ll_app_layout2);
                LinearLayout linearLayout2 = (LinearLayout) layout.findViewById(R.id.ll_app_layout3);
                LinearLayout linearLayout3 = (LinearLayout) layout.findViewById(R.id.ll_app_layout4);
                LinearLayout linearLayout4 = (LinearLayout) layout.findViewById(R.id.ll_app_layout5);
                // All ten click targets on a page, five rows and five icons, route to
                // downloadClick, which reads the index from the clicked view's own tag rather than
                // from the listener.
                linearLayout0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadClick(v, map);
                    }
                });
                linearLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadClick(v, map);
                    }
                });
                linearLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadClick(v, map);
                    }
                });
                linearLayout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadClick(v, map);
                    }
                });
                linearLayout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadClick(v, map);
                    }
                });
                ImageView imageView0 = (ImageView) layout.findViewById(R.id.iv_app_image1);
                ImageView imageView1 = (ImageView) layout.findViewById(R.id.iv_app_image2);
                ImageView imageView2 = (ImageView) layout.findViewById(R.id.iv_app_image3);
                ImageView imageView3 = (ImageView) layout.findViewById(R.id.iv_app_image4);
                ImageView imageView4 = (ImageView) layout.findViewById(R.id.iv_app_image5);
                
                imageView0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadClick(v, map);
                    }
                });
                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadClick(v, map);
                    }
                });
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadClick(v, map);
                    }
                });
                imageView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadClick(v, map);
                    }
                });
                imageView4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadClick(v, map);
                    }
                });
                
                TextView text0 = (TextView) layout.findViewById(R.id.tv_app_text1);
                TextView text1 = (TextView) layout.findViewById(R.id.tv_app_text2);
                TextView text2 = (TextView) layout.findViewById(R.id.tv_app_text3);
                TextView text3 = (TextView) layout.findViewById(R.id.tv_app_text4);
                TextView text4 = (TextView) layout.findViewById(R.id.tv_app_text5);
                
                TextView version0 = (TextView) layout.findViewById(R.id.tv_app_version1);
                TextView version1 = (TextView) layout.findViewById(R.id.tv_app_version2);
                TextView version2 = (TextView) layout.findViewById(R.id.tv_app_version3);
                TextView version3 = (TextView) layout.findViewById(R.id.tv_app_version4);
                TextView version4 = (TextView) layout.findViewById(R.id.tv_app_version5);
                
                TextView update0 = (TextView) layout.findViewById(R.id.tv_app_update1);
                TextView update1 = (TextView) layout.findViewById(R.id.tv_app_update2);
                TextView update2 = (TextView) layout.findViewById(R.id.tv_app_update3);
                TextView update3 = (TextView) layout.findViewById(R.id.tv_app_update4);
                TextView update4 = (TextView) layout.findViewById(R.id.tv_app_update5);
                
                ProgressBar progressBar0 = (ProgressBar) layout.findViewById(R.id.progress_bar1);
                ProgressBar progressBar1 = (ProgressBar) layout.findViewById(R.id.progress_bar2);
                ProgressBar progressBar2 = (ProgressBar) layout.findViewById(R.id.progress_bar3);
                ProgressBar progressBar3 = (ProgressBar) layout.findViewById(R.id.progress_bar4);
                ProgressBar progressBar4 = (ProgressBar) layout.findViewById(R.id.progress_bar5);
                // Slot k of the page groups the views whose ids end in k+1.
                ViewObject viewObject0 = new ViewObject(linearLayout0, imageView0, text0, version0, update0, progressBar0);
                ViewObject viewObject1 = new ViewObject(linearLayout1, imageView1, text1, version1, update1, progressBar1);
                ViewObject viewObject2 = new ViewObject(linearLayout2, imageView2, text2, version2, update2, progressBar2);
                ViewObject viewObject3 = new ViewObject(linearLayout3, imageView3, text3, version3, update3, progressBar3);
                ViewObject viewObject4 = new ViewObject(linearLayout4, imageView4, text4, version4, update4, progressBar4);
                map.put(tag++,viewObject0);
                map.put(tag++,viewObject1);
                map.put(tag++,viewObject2);
                map.put(tag++,viewObject3);
                map.put(tag++,viewObject4);
                //每一页显示numPerPage个数据项
                for (int j = i*numPerPage; j < size&&j != (i+1)*numPerPage; j++) {
                    // j is both the index into mAppInfoList and the map key of its slot, because
                    // tag numbered slots in the same order; the loop stops at the end of the list
                    // or after five apps.
                    AppInfo appInfo = mAppInfoList.get(j);
                    ViewObject caches = map.get(j);
                    LinearLayout linearLayout = caches.getLinearLayoutLL();
                    ImageView icon = caches.getImageIV();
                    TextView  name = caches.getTextTV();
                    TextView  currentVersion = caches.getVersionTV();
                    TextView  update = caches.getUpdateTV();
                    ProgressBar progressBar = caches.getProgressBar();
                    // A local drawable is shown first; a non-empty icon URL then loads over it.
                    if (appInfo.getAppIcon() != null) {
                        icon.setImageDrawable(appInfo.getAppIcon()); //更新图标
                    }
                    currentVersion.setText(appInfo.getAppVersionName()); //更新应用版本号
                    if (!TextUtils.isEmpty(appInfo.getIconUrl())) {
                        String iconUrl = appInfo.getIconUrl();
                        // Backslashes are stripped before loading, so an escaped path such as
                        // a\/b.png becomes a/b.png.
                        iconUrl = iconUrl.replace("\\","");
                        // The signature is the current time, so the cache key differs on every
                        // call and the icon is fetched again each time dataLoad runs.
                        Glide.with(getActivity())
                                .load(iconUrl)
                                .signature(new ObjectKey(System.currentTimeMillis())).into(icon);
                    }
                    // Only filled slots get this index tag on icon and row; it is what
                    // downloadClick uses to pick the app.
                    icon.setTag(R.id.glide_custom_view_target_tag,j);
                    linearLayout.setTag(R.id.glide_custom_view_target_tag,j);
                    name.setText(appInfo.getAppName()); //更新应用名称
                    // isUpdate codes: 2 shows the uninstall text and forces the label visible, 1
                    // and 3 only change the text, and any other value leaves the layout's default
                    // text.
                    int flag = appInfo.isUpdate();
                    if (flag == 2) {
                        update.setText(R.string.uninstall);
                        update.setVisibility(View.VISIBLE);
                    } else if (flag == 1) {
                        update.setText(R.string.update);
                    } else if (flag == 3) {
                        update.setText(R.string.no_update);
                    }
                    //---------------- 下载进度部分 ------------------------
                    if (PackagerUtils.taskMap.containsKey(appInfo.getUpdateURL())) {
                        // A download already tracked for this app's update URL swaps the label for
                        // the progress bar, so a rebuild keeps showing its state.
                        DownloadInfo downloadInfo = PackagerUtils.taskMap.get(appInfo.getUpdateURL());
                        update.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        // Total and progress are narrowed to int before being applied to the bar.
                        progressBar.setMax((int) downloadInfo.getTotal());
                        progressBar.setProgress((int) downloadInfo.getProgress());
                    }
                }
                jj++;
                if (jj == pages) {
                    // rem is the number of slots on the last page with no app: with 12 apps over 3
                    // pages, rem = 15 - 12 = 3 and cc = 14, so slots 14, 13 and 12 are hidden
                    // while 10 and 11 stay.
                    int rem = (numPerPage * pages) - size;
                    if (rem > 0) {
                        int cc = numPerPage * pages - 1;
                        // Each empty slot hides its icon, name, version, label and bar; the row
                        // layout itself stays visible.
                        for (int j = cc; j > cc - rem; j--) {
                            ViewObject caches = map.get(j);
                            ImageView icon = caches.getImageIV();
                            TextView name = caches.getTextTV();
                            TextView currentVersion = caches.getVersionTV();
                            TextView update = caches.getUpdateTV();
                            ProgressBar progressBar = caches.getProgressBar();
                            icon.setVisibility(View.GONE);
                            name.setVisibility(View.GONE);
                            currentVersion.setVisibility(View.GONE);
                            update.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
                viewList.add(layout); //将每一个装满了数据的布局(即每一个页面)加入到viewList
            }
            // The adapter receives the whole page list at once, after the outer loop has built
            // every page.
            MapPagerAdapter adapter = new MapPagerAdapter(viewList);
            mViewPager.setAdapter(adapter);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds all pages from a new list; the static map is not cleared, because dataLoad writes
     * keys again from 0 and replaces each entry it reaches.
     */
    public void refreshData(List<AppInfo> appInfoList) {
        viewList.clear();//先清空之前的view
        mAppInfoList = appInfoList;
        dataLoad();
    }
    public class MyHandler extends Handler {
        MyHandler() {}

        @Override
        public void handleMessage(Message msg) {
            // Only what == 100 is handled: a progress update carrying pro, tagId (the global slot
            // index set in dataLoad) and the AppInfo.
            switch (msg.what){
                case 100:
                    Bundle data = msg.getData();
                    int pro = data.getInt("pro");
                    int tagId = data.getInt("tagId");
                    AppInfo appInfo = data.getParcelable("appInfo");
                    // The update is applied only while PackagerUtils still tracks the update URL
                    // and its flag there is 0; any other flag leaves the slot as it is.
                    if (PackagerUtils.taskMap.containsKey(appInfo.getUpdateURL()) && PackagerUtils.flagMap.get(appInfo.getUpdateURL()) == 0) {
                        // tagId must be a key written by a dataLoad, otherwise map.get returns
                        // null.
                        ViewObject viewObject = map.get(tagId);
                        TextView tvUpdate = viewObject.getUpdateTV();
                        tvUpdate.setVisibility(View.INVISIBLE);
                        ProgressBar progressBar = viewObject.getProgressBar();
                        // A download started after dataLoad finds the bar hidden, with no maximum set.
                        progressBar.setVisibility(View.VISIBLE);
                        // The maximum is reread from the tracked DownloadInfo on every message, so
                        // pro is measured against its current total.
                        progressBar.setMax((int) PackagerUtils.taskMap.get(appInfo.getUpdateURL()).getTotal());
                        progressBar.setProgress(pro);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * 点击应用项，打开应用详情页
     *
     */
    private void downloadClick(View v,  Map<Integer, ViewObject> map) {
        // An empty slot on the last page stays clickable but carries no tag, so it opens nothing.
        if (v.getTag(R.id.glide_custom_view_target_tag) == null) {
            return;
        }
        Intent intent = new Intent();
        // The detail screen is addressed by package and class name through the application's
        // convertComponetName.
        ComponentName componentName = EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.applications.eagvismarket",
                "com.lannoro.vis.applications.eagvismarket.ui.ShopAppInfoActivity");
        intent.setComponent(componentName);
        // The detail activity receives the slot index, type "1" and the AppInfo at that index,
        // which must still be a valid position in mAppInfoList after any refreshData.
        intent.putExtra("tag",(Integer)v.getTag(R.id.glide_custom_view_target_tag));
        intent.putExtra("type","1");
        intent.putExtra("appInfo", mAppInfoList.get((Integer)v.getTag(R.id.glide_custom_view_target_tag)));
        startActivity(intent);
    }
}
