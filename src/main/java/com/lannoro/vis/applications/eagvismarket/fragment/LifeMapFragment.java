/*
 * Builds a horizontally paged grid of app entries, five per page, and keeps their download
 * progress bars current. onCreateView reads the app list from the fragment arguments and calls
 * dataLoad. dataLoad inflates one page per group of five, records each page's five slot holders in
 * the static map under a running slot number, fills the slots and gives the pages to a
 * MapPagerAdapter. A tap on a filled slot reaches downloadClick, which opens a details activity
 * for that app. MyHandler takes progress messages and updates the bar of the slot they name
 * through the same static map, so it depends on a prior dataLoad.
 */
package com.lannoro.vis.applications.eagvismarket.fragment;

import android.annotation.SuppressLint;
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

/***********************************
 *   生活出行
 ***********************************/
public class LifeMapFragment extends BaseFragment {
    private ViewPager mViewPager;

    /**
     * Slot holders keyed by running slot number: slot term of page i gets key i*5+term, which is
     * also the app's index in mAppInfoList for filled slots. Being static, it is shared by every
     * instance of this fragment and by MyHandler, and each dataLoad replaces its contents.
     */
    public static Map<Integer, ViewObject> map = new HashMap<Integer, ViewObject>();

    private List<View> viewList = new ArrayList<>();

    private List<AppInfo> mAppInfoList;

    /**
     * Reassigned on every onCreateView, so code that posts progress messages through this field
     * reaches the handler of the most recently created view.
     */
    public static MyHandler myHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =loadSDCardLayout(inflater,container,R.layout.fragment_shop_map);
        mViewPager = view.findViewById(R.id.vp_shop_map);

        // ViewPager takes this margin in pixels.
        mViewPager.setPageMargin(20);

        myHandler=new MyHandler();

        // The fragment needs an arguments bundle carrying "list" before its view is created,
        // because dataLoad reads this field at once.
        mAppInfoList = getArguments().getParcelableArrayList("list");

        // Must come after mViewPager is found, since dataLoad ends by setting the pager's adapter.
        dataLoad();


        return view;
    }

    /**
    * 将数据放置在view中
    * */
    @SuppressLint({"InflateParams", "UseSparseArrays"})
    public void dataLoad(){
        try {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // A null list throws here; the catch below swallows it and the pager gets no adapter.
            int appSize=mAppInfoList.size();

            Pageable pageable=new Pageable(5,appSize);

            //共用多少页
            int pagesNum=pageable.getPages();

            // Slot numbers restart at 0 on every load, so the entries from the previous load are
            // dropped first.
            map.clear();
            viewList.clear();
            int viewIndex = 0;

            for (int i = 0; i < pagesNum; i++) {
                View view = inflater.inflate(R.layout.page_shop_map, null);
                LinearLayout linearLayout1 = view.findViewById(R.id.ll_app_layout1);
                LinearLayout linearLayout2 = view.findViewById(R.id.ll_app_layout2);
                LinearLayout linearLayout3 = view.findViewById(R.id.ll_app_layout3);
                LinearLayout linearLayout4 = view.findViewById(R.id.ll_app_layout4);
                LinearLayout linearLayout5 = view.findViewById(R.id.ll_app_layout5);

                // The same listener goes on all ten clickable views of a page; which app opens is
                // decided by the tag set further down, not by the listener.
                linearLayout1.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(View v) {
                        downloadClick(v,map);
                    }
                });

                linearLayout2.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(View v) {
                        downloadClick(v,map);
                    }
                });

                linearLayout3.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(View v) {
                        downloadClick(v,map);
                    }
                });
                linearLayout4.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(View v) {
                        downloadClick(v,map);
                    }
                });
                linearLayout5.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(View v) {
                        downloadClick(v,map);
                    }
                });

                ImageView imageView1 = view.findViewById(R.id.iv_app_image1);
                ImageView imageView2 = view.findViewById(R.id.iv_app_image2);
                ImageView imageView3 = view.findViewById(R.id.iv_app_image3);
                ImageView imageView4 = view.findViewById(R.id.iv_app_image4);
                ImageView imageView5 = view.findViewById(R.id.iv_app_image5);

                imageView1.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(View v) {
                        downloadClick(v,map);
                    }
                });

                imageView2.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(View v) {
                        downloadClick(v,map);
                    }
                });

                imageView3.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(View v) {
                        downloadClick(v,map);
                    }
                });

                imageView4.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(View v) {
                        downloadClick(v,map);
                    }
                });

                imageView5.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(View v) {
                        downloadClick(v,map);
                    }
                });

                TextView textView1 = view.findViewById(R.id.tv_app_text1);
                TextView textView2 = view.findViewById(R.id.tv_app_text2);
                TextView textView3 = view.findViewById(R.id.tv_app_text3);
                TextView textView4 = view.findViewById(R.id.tv_app_text4);
                TextView textView5 = view.findViewById(R.id.tv_app_text5);

                TextView versionTV1 = view.findViewById(R.id.tv_app_version1);
                TextView versionTV2 = view.findViewById(R.id.tv_app_version2);
                TextView versionTV3 = view.findViewById(R.id.tv_app_version3);
                TextView versionTV4 = view.findViewById(R.id.tv_app_version4);
                TextView versionTV5 = view.findViewById(R.id.tv_app_version5);

                TextView updateTV1 = view.findViewById(R.id.tv_app_update1);
                TextView updateTV2 = view.findViewById(R.id.tv_app_update2);
                TextView updateTV3 = view.findViewById(R.id.tv_app_update3);
                TextView updateTV4 = view.findViewById(R.id.tv_app_update4);
                TextView updateTV5 = view.findViewById(R.id.tv_app_update5);

                ProgressBar progressBar1 = view.findViewById(R.id.progress_bar1);
                ProgressBar progressBar2 = view.findViewById(R.id.progress_bar2);
                ProgressBar progressBar3 = view.findViewById(R.id.progress_bar3);
                ProgressBar progressBar4 = view.findViewById(R.id.progress_bar4);
                ProgressBar progressBar5 = view.findViewById(R.id.progress_bar5);

                // Each ViewObject bundles the six views of one slot so later code can reach them
                // by slot number alone.
                ViewObject map1 = new ViewObject(linearLayout1, imageView1, textView1,versionTV1,updateTV1,progressBar1);
                ViewObject map2 = new ViewObject(linearLayout2, imageView2, textView2,versionTV2,updateTV2,progressBar2);
                ViewObject map3 = new ViewObject(linearLayout3, imageView3, textView3,versionTV3,updateTV3,progressBar3);
                ViewObject map4 = new ViewObject(linearLayout4, imageView4, textView4,versionTV4,updateTV4,progressBar4);
                ViewObject map5 = new ViewObject(linearLayout5, imageView5, textView5,versionTV5,updateTV5,progressBar5);

                // Keys grow by five per page, so page i owns keys 5i to 5i+4; for example page 1
                // holds keys 5 to 9.
                map.put(viewIndex++, map1);
                map.put(viewIndex++, map2);
                map.put(viewIndex++, map3);
                map.put(viewIndex++, map4);
                map.put(viewIndex++, map5);

                for (int term = 0; term < 5; term++) {
                    // Example: page i=2, term=3 gives appIndex 13, the fourteenth app in the list.
                    final int appIndex = i * 5 + term;

                    // On a partly filled last page the loop stops at the end of the list, leaving
                    // the rest of that page's slots empty.
                    if (appIndex >= appSize)
                        break;

                    if (appIndex == (i * 5 + 5))
                        break;


                    AppInfo appInfo = mAppInfoList.get(appIndex);

                    // The lookup by appIndex finds this page's slot because map keys and app
                    // indexes use the same numbering.
                    ViewObject viewObject = map.get(appIndex);

                    LinearLayout linear = viewObject.getLinearLayoutLL();

                    ImageView iv = viewObject.getImageIV();

                    TextView tv = viewObject.getTextTV();

                    TextView tvVersion = viewObject.getVersionTV();

                    TextView tvUpdate = viewObject.getUpdateTV();

                    ProgressBar progressBar = viewObject.getProgressBar();

                    // A local drawable is shown first; if an icon URL is present, Glide loads it
                    // into the same view afterwards and replaces it.
                    if (appInfo.getAppIcon() != null) {
                        iv.setImageDrawable(appInfo.getAppIcon());

                    }

                    tvVersion.setText(appInfo.getAppVersionName());

                    if (!TextUtils.isEmpty(appInfo.getIconUrl())) {
                        String iconUrl = appInfo.getIconUrl().replace("\\", "");
                        Glide.with(getActivity())
                                .load(iconUrl)
                                .signature(new ObjectKey(System.currentTimeMillis()))
                                .into(iv);
                    }
                    // The app index is stored on both the image and the layout, since both carry
                    // the click listener and downloadClick reads it from whichever view was
                    // tapped.
                    iv.setTag(R.id.glide_custom_view_target_tag, appIndex);
                    linear.setTag(R.id.glide_custom_view_target_tag, appIndex);

                    tv.setText(appInfo.getAppName());

                    // Only value 2 forces the label visible; values 1 and 3 change the text but
                    // keep the visibility from the layout, and any other value leaves the label as
                    // inflated.
                    if (appInfo.isUpdate() == 2) {
                        tvUpdate.setText(R.string.uninstall);
                        tvUpdate.setVisibility(View.VISIBLE);
                    } else if (appInfo.isUpdate() == 1) {
                        tvUpdate.setText(R.string.update);
                    }else if (appInfo.isUpdate() == 3) {
                        tvUpdate.setText(R.string.no_update);
                    }

                    // An entry in taskMap under this app's update URL means a download is running,
                    // so the bar replaces the label and resumes from the stored total and
                    // progress.
                    if(PackagerUtils.taskMap.containsKey(appInfo.getUpdateURL())){
                        DownloadInfo downloadInfo=PackagerUtils.taskMap.get(appInfo.getUpdateURL());
                        tvUpdate.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax((int)downloadInfo.getTotal());
                        progressBar.setProgress((int)downloadInfo.getProgress());
                    }

                }

                // On the last page, slots past the end of the list are hidden. Example: 12 apps on
                // 3 pages gives total 15 and num 3, hiding keys 14, 13 and 12. Their layouts stay
                // visible and clickable but carry no tag.
                if((i+1) == pagesNum){
                    int total=pagesNum*5;
                    int num=total-appSize;
                    if(num>0){
                        for(int s=total-1;s>=total-num;s--){
                            ViewObject viewObject = map.get(s);

                            ImageView iv = viewObject.getImageIV();

                            TextView tv = viewObject.getTextTV();

                            TextView tvVesion = viewObject.getVersionTV();

                            TextView tvUpdate = viewObject.getUpdateTV();

                            ProgressBar progressBar = viewObject.getProgressBar();

                            iv.setVisibility(View.GONE);
                            tv.setVisibility(View.GONE);
                            tvVesion.setVisibility(View.GONE);
                            tvUpdate.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
                viewList.add(view);

            }

            // A new adapter is made on every load, so the pager shows the freshly inflated pages.
            MapPagerAdapter pagerAdapter = new MapPagerAdapter(viewList);
            mViewPager.setAdapter(pagerAdapter);
        }catch (Exception e){
            // On any failure the pager keeps whatever adapter it had.
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds every page from the new list; the static map is rebuilt with it, so later progress
     * messages must use slot numbers from this list.
     */
    public void refreshData(List<AppInfo> appInfoList){
        viewList.clear();
        mAppInfoList=appInfoList;
        dataLoad();
    }



    /**
     * The tag read here indexes mAppInfoList, so it is valid only while the list is the one the
     * pages were built from.
     */
    private void downloadClick(View v,Map<Integer, ViewObject> map){
        // An empty slot on the last page stays clickable but carries no tag, so it opens nothing.
        if (v.getTag(R.id.glide_custom_view_target_tag) == null) {
            return;
        }

        Intent intent=new Intent();
        intent.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.applications.eagvismarket",
                "com.lannoro.vis.applications.eagvismarket.ui.ShopAppInfoActivity"));
        // The details activity gets the slot index, type "3" and the AppInfo at that index.
        intent.putExtra("tag",(Integer)v.getTag(R.id.glide_custom_view_target_tag));
        intent.putExtra("type","3");
        intent.putExtra("appInfo",mAppInfoList.get((int)v.getTag(R.id.glide_custom_view_target_tag)));
        startActivity(intent);
    }
    /**
     * Runs on the thread whose looper it was created with, which is the thread that ran
     * onCreateView, so view updates made in handleMessage happen there.
     */
    public class MyHandler extends Handler {

        MyHandler() {}

        @Override
        public void handleMessage(Message msg) {

            // Only what 100 is handled. Its bundle carries the progress value "pro", the slot key
            // "tagId" and the AppInfo whose update URL finds the download task.
            if(msg.what==100){
                Bundle bundle=msg.getData();
                int pro=bundle.getInt("pro");
                int tagId=bundle.getInt("tagId");
                AppInfo appInfo=bundle.getParcelable("appInfo");
                if(PackagerUtils.taskMap.containsKey(appInfo.getUpdateURL())){
                    // The bar moves only while the flag stored under this update URL is 0; other
                    // flag values leave the slot untouched.
                    if(PackagerUtils.flagMap.get(appInfo.getUpdateURL()).intValue()==0){
                        ViewObject viewObject = map.get(tagId);

                        TextView tvUpdate = viewObject.getUpdateTV();

                        ProgressBar progressBar = viewObject.getProgressBar();

                        // The update label is hidden so it does not overlap the progress bar. A
                        // download started after dataLoad finds the bar hidden, with no maximum set.
                        tvUpdate.setVisibility(View.INVISIBLE);
                        // The maximum is set again on every message from the task's current total,
                        // so a bar made visible here for the first time gets a correct range.
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax((int) PackagerUtils.taskMap.get(appInfo.getUpdateURL()).getTotal());
                        progressBar.setProgress(pro);
                    }

                }
            }
        }

    }
}
