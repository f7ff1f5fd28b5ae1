/*
 * Shows a list of apps as pages of five slots in a ViewPager, each slot showing an app's icon,
 * name, version, update state and download progress. onCreateView reads the list from the fragment
 * arguments and calls dataLoad. dataLoad inflates one page per group of five, records every slot
 * in the static map under the app's index, then fills and tags the slots. refreshData swaps the
 * list and rebuilds all pages. Tapping a filled slot opens the app detail screen, and MyHandler,
 * published through the static myHandler, moves a slot's progress bar when a message with what 100
 * arrives.
 */
package com.lannoro.vis.applications.eagvismarket.fragment;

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

public class OtherFragment extends BaseFragment {

    /**
     * Slot views by key, shared with MyHandler. dataLoad numbers keys from 0 in page order, so key
     * k is the slot for mAppInfoList item k, and page i holds keys 5i to 5i+4. Because the map is
     * static, it outlives the fragment and is overwritten, not cleared, on each reload.
     */
    public static Map<Integer, ViewObject> map = new HashMap<>();
    /**
     * Set anew on every onCreateView. Handler's no-argument constructor binds to the calling
     * thread's Looper, so messages run on the thread that built the views, where the slot views
     * may be touched.
     */
    public static MyHandler myHandler = null;
    private ViewPager mViewPager;
    /**
     * Pages built by dataLoad, in order, and handed to the pager adapter. dataLoad only appends,
     * so the list must be cleared before a rebuild or the old pages would stay ahead of the new
     * ones.
     */
    private List<View> viewList = new ArrayList<>();
    private List<AppInfo> mAppInfoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = loadSDCardLayout(inflater, container, R.layout.fragment_shop_map);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_shop_map);
        // Gap between neighbouring pages, in pixels.
        mViewPager.setPageMargin(20);
        myHandler = new MyHandler();
        // The caller must pass the app list under "list". If no arguments were set, getArguments()
        // returns null and this line throws outside dataLoad's catch.
        mAppInfoList = getArguments().getParcelableArrayList("list");
        // Needs both mViewPager and mAppInfoList set above, because dataLoad reads both.
        dataLoad();
        return view;
    }

    /**
     * Builds one page view per group of five apps and attaches the pages through a new
     * MapPagerAdapter. Any exception is printed and swallowed, so a failure part way leaves the
     * pager with whatever adapter it had before.
     */
    public void dataLoad() {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            LinearLayout linearLayout1, linearLayout2, linearLayout3, linearLayout4, linearLayout5;
            ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
            TextView textView1, textView2, textView3, textView4, textView5;
            TextView versionTV1, versionTV2, versionTV3, versionTV4, versionTV5;
            TextView updateTV1, updateTV2, updateTV3, updateTV4, updateTV5;
            ProgressBar progressBar1, progressBar2, progressBar3, progressBar4, progressBar5;

            // A null list throws here and is caught below, so no new adapter is set.
            int listSize = mAppInfoList.size();
            int pageSize = 5;
            Pageable pageable = new Pageable(pageSize, listSize);
            int pages = pageable.getPages();
            // running key of the view slots stored in map
            int j = 0;
            for (int i = 0; i < pages; i++) {
                View mapView = layoutInflater.inflate(R.layout.page_shop_map, null);
                linearLayout1 = (LinearLayout) mapView.findViewById(R.id.ll_app_layout1);
                linearLayout2 = (LinearLayout) mapView.findViewById(R.id.ll_app_layout2);
                linearLayout3 = (LinearLayout) mapView.findViewById(R.id.ll_app_layout3);
                linearLayout4 = (LinearLayout) mapView.findViewById(R.id.ll_app_layout4);
                linearLayout5 = (LinearLayout) mapView.findViewById(R.id.ll_app_layout5);
                // The slot layout and its icon both open the detail page, so a tap on either one
                // works. Each listener reads the app index from the clicked view's tag, which is
                // set further down.
                linearLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadClick(view, map);
                    }
                });
                linearLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadClick(view, map);
                    }
                });
                linearLayout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadClick(view, map);
                    }
                });
                linearLayout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadClick(view, map);
                    }
                });
                linearLayout5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadClick(view, map);
                    }
                });
                imageView1 = (ImageView) mapView.findViewById(R.id.iv_app_image1);
                imageView2 = (ImageView) mapView.findViewById(R.id.iv_app_image2);
                imageView3 = (ImageView) mapView.findViewById(R.id.iv_app_image3);
                imageView4 = (ImageView) mapView.findViewById(R.id.iv_app_image4);
                imageView5 = (ImageView) mapView.findViewById(R.id.iv_app_image5);
                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadClick(view, map);
                    }
                });
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadClick(view, map);
                    }
                });
                imageView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadClick(view, map);
                    }
                });
                imageView4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadClick(view, map);
                    }
                });
                imageView5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadClick(view, map);
                    }
                });
                textView1 = (TextView) mapView.findViewById(R.id.tv_app_text1);
                textView2 = (TextView) mapView.findViewById(R.id.tv_app_text2);
                textView3 = (TextView) mapView.findViewById(R.id.tv_app_text3);
                textView4 = (TextView) mapView.findViewById(R.id.tv_app_text4);
                textView5 = (TextView) mapView.findViewById(R.id.tv_app_text5);
                versionTV1 = (TextView) mapView.findViewById(R.id.tv_app_version1);
                versionTV2 = (TextView) mapView.findViewById(R.id.tv_app_version2);
                versionTV3 = (TextView) mapView.findViewById(R.id.tv_app_version3);
                versionTV4 = (TextView) mapView.findViewById(R.id.tv_app_version4);
                versionTV5 = (TextView) mapView.findViewById(R.id.tv_app_version5);
                updateTV1 = (TextView) mapView.findViewById(R.id.tv_app_update1);
                updateTV2 = (TextView) mapView.findViewById(R.id.tv_app_update2);
                updateTV3 = (TextView) mapView.findViewById(R.id.tv_app_update3);
                updateTV4 = (TextView) mapView.findViewById(R.id.tv_app_update4);
                updateTV5 = (TextView) mapView.findViewById(R.id.tv_app_update5);
                progressBar1 = (ProgressBar) mapView.findViewById(R.id.progress_bar1);
                progressBar2 = (ProgressBar) mapView.findViewById(R.id.progress_bar2);
                progressBar3 = (ProgressBar) mapView.findViewById(R.id.progress_bar3);
                progressBar4 = (ProgressBar) mapView.findViewById(R.id.progress_bar4);
                progressBar5 = (ProgressBar) mapView.findViewById(R.id.progress_bar5);
                // Each ViewObject gathers the six views of one slot, so later code, MyHandler
                // included, can reach them by key alone.
                ViewObject viewObject1 = new ViewObject(linearLayout1, imageView1, textView1, versionTV1, updateTV1, progressBar1);
                ViewObject viewObject2 = new ViewObject(linearLayout2, imageView2, textView2, versionTV2, updateTV2, progressBar2);
                ViewObject viewObject3 = new ViewObject(linearLayout3, imageView3, textView3, versionTV3, updateTV3, progressBar3);
                ViewObject viewObject4 = new ViewObject(linearLayout4, imageView4, textView4, versionTV4, updateTV4, progressBar4);
                ViewObject viewObject5 = new ViewObject(linearLayout5, imageView5, textView5, versionTV5, updateTV5, progressBar5);
                // j keeps running across pages, so page 0 stores keys 0 to 4, page 1 stores keys 5
                // to 9, and so on.
                map.put(j++, viewObject1);
                map.put(j++, viewObject2);
                map.put(j++, viewObject3);
                map.put(j++, viewObject4);
                map.put(j++, viewObject5);
                // fill the slots of this page with at most pageSize apps
                for (int k = i * pageSize; k < listSize; k++) {
                    // Stops at the first index of the next page. For example, on page 1 k starts
                    // at 5 and breaks at 10, or ends sooner when it reaches listSize.
                    if (k == ((i + 1) * pageSize)) {
                        break;
                    }
                    AppInfo appInfo = mAppInfoList.get(k);
                    // The slot key equals the app index k, because both count from 0 in the same
                    // page order.
                    ViewObject viewObject = map.get(k);
                    LinearLayout linearLayout = viewObject.getLinearLayoutLL();
                    ImageView imageView = viewObject.getImageIV();
                    TextView textView = viewObject.getTextTV();
                    TextView tvVersion = viewObject.getVersionTV();
                    TextView updateTV = viewObject.getUpdateTV();
                    ProgressBar progressBar = viewObject.getProgressBar();
                    // A local icon is shown at once; a non-empty icon URL below then loads over it
                    // through Glide.
                    if (appInfo.getAppIcon() != null) {
                        imageView.setImageDrawable(appInfo.getAppIcon());
                    }
                    tvVersion.setText(appInfo.getAppVersionName());
                    String iconUrl = appInfo.getIconUrl();
                    if (!TextUtils.isEmpty(iconUrl)) {
                        // Backslashes are stripped before loading, so a URL carrying escaped
                        // slashes such as a\/b loads as a/b.
                        iconUrl = iconUrl.replace("\\", "");
                        // The signature is the current time, so every load gets a new cache key
                        // and the icon is fetched again rather than reused from Glide's cache.
                        Glide.with(getActivity())
                                .load(iconUrl)
                                .signature(new ObjectKey(System.currentTimeMillis()))
                                .into(imageView);
                    }
                    // the tag holds the index of the app in mAppInfoList
                    imageView.setTag(R.id.glide_custom_view_target_tag, k);
                    // The same index goes on the layout, so a tap outside the icon reaches the
                    // same app.
                    linearLayout.setTag(R.id.glide_custom_view_target_tag, k);
                    textView.setText(appInfo.getAppName());
                    // Status 2 also forces the label visible. Statuses 1 and 3 change only the
                    // text and keep the visibility the layout gives. Any other value leaves the
                    // label as inflated.
                    int updateStatus = appInfo.isUpdate();
                    if (updateStatus == 2) {
                        updateTV.setText(R.string.uninstall);
                        updateTV.setVisibility(View.VISIBLE);
                    } else if (updateStatus == 1) {
                        updateTV.setText(R.string.update);
                    } else if (updateStatus == 3) {
                        updateTV.setText(R.string.no_update);
                    }
                    // While a download for this app's update URL is tracked in taskMap, the label
                    // gives way to a progress bar whose maximum and position come from the stored
                    // task. This lets a rebuilt page show downloads already running.
                    if (PackagerUtils.taskMap.containsKey(appInfo.getUpdateURL())) {
                        DownloadInfo d = PackagerUtils.taskMap.get(appInfo.getUpdateURL());
                        updateTV.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax((int) (d.getTotal()));
                        progressBar.setProgress((int) (d.getProgress()));
                    }
                }
                // on the last page, hide the slots that have no app
                if (i + 1 == pages) {
                    // Counts the empty slots on the last page. With pages 3 and listSize 12 this
                    // is 15 - 12 = 3, and the loop below hides keys 14, 13 and 12.
                    int lastPagerNum = pages * 5 - listSize;
                    if (lastPagerNum > 0) {
                        int lastKey = pages * 5 - 1;
                        for (int k = lastKey; k > lastKey - lastPagerNum; k--) {
                            ViewObject viewObject = map.get(k);
                            ImageView imageView = viewObject.getImageIV();
                            TextView textView = viewObject.getTextTV();
                            TextView tvVersion = viewObject.getVersionTV();
                            TextView updateTV = viewObject.getUpdateTV();
                            ProgressBar progressBar = viewObject.getProgressBar();
                            // Only the child views are hidden; the slot layout itself stays in
                            // place.
                            imageView.setVisibility(View.GONE);
                            textView.setVisibility(View.GONE);
                            tvVersion.setVisibility(View.GONE);
                            updateTV.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
                viewList.add(mapView);
            }
            // A new adapter is set on every load, so a rebuild replaces the pages as a whole.
            MapPagerAdapter mapPagerAdapter = new MapPagerAdapter(viewList);
            mViewPager.setAdapter(mapPagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the app list and rebuilds every page. Keys restart at 0, so the new pages overwrite
     * the matching map entries, while keys beyond the new count keep views from the earlier pages.
     */
    public void refreshData(List<AppInfo> appInfoList) {
        mAppInfoList = appInfoList;
        viewList.clear();
        dataLoad();
    }

    /**
     * Opens the detail page of the app whose index is stored in the clicked view's tag.
     *
     * @param view the clicked view
     * @param map  the view slots by index
     */
    private void downloadClick(View view, Map<Integer, ViewObject> map) {
        // An empty slot on the last page stays clickable but carries no tag, so it opens nothing.
        if (view.getTag(R.id.glide_custom_view_target_tag) == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro" +
                ".vis.applications.eagvismarket", "com.lannoro.vis.applications.eagvismarket" +
                ".ui.ShopAppInfoActivity"));
        // The detail screen receives the app index as "tag", the fixed type "4" and the AppInfo
        // itself. The index refers to mAppInfoList as last passed to dataLoad.
        intent.putExtra("tag", (Integer) view.getTag(R.id.glide_custom_view_target_tag));
        intent.putExtra("type", "4");
        // The tag holds a boxed Integer, so the cast unboxes it to the list index.
        AppInfo appInfo = mAppInfoList.get((int) view.getTag(R.id.glide_custom_view_target_tag));
        intent.putExtra("appInfo", appInfo);
        startActivity(intent);
    }

    /**
     * Applies download progress to one slot. A message with what 100 must carry "pro" as the
     * progress, "tagId" as the slot key (equal to the app index) and a parcelable "appInfo". Other
     * what values are ignored.
     */
    public class MyHandler extends Handler {
        MyHandler() {}

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                Bundle bundle = msg.getData();
                int pro = bundle.getInt("pro");
                int tagId = bundle.getInt("tagId");
                AppInfo appInfo = bundle.getParcelable("appInfo");
                // The bar changes only while taskMap still holds a task for this app's update URL
                // and flagMap maps that URL to 0; otherwise the message has no effect.
                if (PackagerUtils.taskMap.containsKey(appInfo.getUpdateURL()) &&
                        PackagerUtils.flagMap.get(appInfo.getUpdateURL()) == 0) {
                    // tagId is used as a key into the static map, so it should name a slot built
                    // by the latest dataLoad.
                    ViewObject viewObject = map.get(tagId);
                    TextView textView = viewObject.getUpdateTV();
                    textView.setVisibility(View.INVISIBLE);
                    ProgressBar progressBar = viewObject.getProgressBar();
                    // A download started after dataLoad finds the bar hidden, with no maximum set.
                    progressBar.setVisibility(View.VISIBLE);
                    // The maximum is read again from the stored task on each message, while the
                    // position comes from the message's "pro" value.
                    progressBar.setMax((int) PackagerUtils.taskMap.get(appInfo.getUpdateURL()).getTotal());
                    progressBar.setProgress(pro);
                }
            }
        }
    }
}
