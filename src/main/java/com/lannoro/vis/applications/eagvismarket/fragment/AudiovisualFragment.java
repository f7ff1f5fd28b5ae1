/*
 * Lays out a list of apps as ViewPager pages of five slots each, filling every slot with icon,
 * name, version, an update label and, for apps with a download task, a progress bar. Each slot's
 * views are kept in a static map under the app's index in the list, which ties three paths
 * together: dataLoad fills them, downloadClick reads the index from the clicked view's tag to open
 * the detail screen, and MyHandler finds the slot for an incoming progress message. The app list
 * comes from the fragment arguments and can be replaced through refreshData, which rebuilds every
 * page.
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

public class AudiovisualFragment extends BaseFragment {
	
	private ViewPager mViewPager;
	private List<View> viewList = new ArrayList<View>();

	/**
	 * Keyed by page times five plus slot, so key k and index k in mAppInfoList name the same app.
	 * Each rebuild writes keys again from 0.
	 */
	public static Map<Integer, ViewObject> map = new HashMap<>();

	//下载更新弹窗Handler
	public static MyHandler myHandler;

	private List<AppInfo> mAppInfoList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = loadSDCardLayout(inflater, container, R.layout.fragment_shop_map);
		mViewPager = (ViewPager) view.findViewById(R.id.vp_shop_map);
		mViewPager.setPageMargin(20);
		//绑定handler
		myHandler = new MyHandler();
		// The caller must put the apps under "list"; dataLoad reads mAppInfoList right away.
		Bundle bundle = getArguments();
		mAppInfoList = bundle.getParcelableArrayList("list");
		dataLoad();
		return view;
	}
	
	public void dataLoad() {
		try {
			//获取布局文件，将每页适配数据填充布局
			LayoutInflater inflater = LayoutInflater.from(getContext());
			//控件的引用保存在map集合中
			int i = 0; //外层for循环变量，每次变量加1
			// j is not reset per page, so page i stores its five slots under keys i*5 to i*5+4,
			// the same range the fill loop below reads.
			int j = 0; //map集合主键
			int size = mAppInfoList.size();
			// Five apps per page; the page count from Pageable drives both the outer loop and the
			// last-page test below.
			Pageable pageable = new Pageable(5, size);//Pageable 是自己写的分页类
			for (i = 0; i < pageable.getPages(); i++) {
				View view = inflater.inflate(R.layout.page_shop_map, null);
				//每页中五个app点击子view
				LinearLayout layout1 = view.findViewById(R.id.ll_app_layout1);
				LinearLayout layout2 = view.findViewById(R.id.ll_app_layout2);
				LinearLayout layout3 = view.findViewById(R.id.ll_app_layout3);
				LinearLayout layout4 = view.findViewById(R.id.ll_app_layout4);
				LinearLayout layout5 = view.findViewById(R.id.ll_app_layout5);
				// Both the row layout and its image open the detail screen; the tag set further
				// down on each tells downloadClick which app was hit.
				layout1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { downloadClick(v,map);

					}
				});
				layout2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadClick(v, map);

					}
				});
				layout3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadClick(v,map);

					}
				});
				layout4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadClick(v,map);

					}
				});
				layout5.setOnClickListener(new View.OnClickListener() {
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
				//图片点击事件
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
				imageView5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadClick(v, map);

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

				ProgressBar progressBar1 =view.findViewById(R.id.progress_bar1);
				ProgressBar progressBar2 =view.findViewById(R.id.progress_bar2);
				ProgressBar progressBar3 =view.findViewById(R.id.progress_bar3);
				ProgressBar progressBar4 =view.findViewById(R.id.progress_bar4);
				ProgressBar progressBar5 =view.findViewById(R.id.progress_bar5);

				//创建对象加载信息到对象里, 然后放在map集合中
				ViewObject viewObject1 = new ViewObject(layout1,imageView1, textView1,versionTV1,updateTV1,progressBar1);
				ViewObject viewObject2 =new ViewObject(layout2,imageView2, textView2,versionTV2,updateTV2,progressBar2);
				ViewObject viewObject3 =new ViewObject(layout3,imageView3, textView3,versionTV3,updateTV3,progressBar3);
				ViewObject viewObject4 =new ViewObject(layout4,imageView4, textView4,versionTV4,updateTV4,progressBar4);
				ViewObject viewObject5 =new ViewObject(layout5,imageView5, textView5,versionTV5,updateTV5,progressBar5);
				// All five keys for this page must be stored before the fill loop below reads them
				// back with map.get(k).
				map.put(j++, viewObject1);
				map.put(j++, viewObject2);
				map.put(j++, viewObject3);
				map.put(j++, viewObject4);
				map.put(j++, viewObject5);

				//取出App信息并加载信息到每页的控件上
				int k = 0; //Appinfo的遍历变量，每次加1
				// Starts at this page's first index and stops at the next page's first index or at
				// the end of the list, so at most five apps fill a page.
				for (k= i * 5; k < size; k++) { 
					if (k == (i + 1) * 5) { //如果k等于下一页的起始位置，跳出循环，开始布局下一页子apk
						break;
					}
					AppInfo appInfo = mAppInfoList.get(k);
					ViewObject appViewObject = map.get(k);
					LinearLayout linearLayoutLL = appViewObject.getLinearLayoutLL();
					ImageView imageIV = appViewObject.getImageIV();
					TextView textTV = appViewObject.getTextTV();
					TextView versionTV = appViewObject.getVersionTV();
					TextView updateTV = appViewObject.getUpdateTV();
					ProgressBar progressBar = appViewObject.getProgressBar();

					// The local drawable is shown first; when an icon URL exists, Glide replaces
					// it once loaded.
					if (appInfo.getAppIcon() != null) {
						imageIV.setImageDrawable(appInfo.getAppIcon());
					}
					versionTV.setText(appInfo.getAppVersionName());


					//图标加载
					if (!TextUtils.isEmpty(appInfo.getIconUrl())){
						// Backslashes are removed from the URL, so an escaped path such as
						// "a\/b.png" becomes "a/b.png".
						String iconURL = appInfo.getIconUrl().replace("\\", "");
						// A signature from the current time gives each load a new cache key, so
						// Glide fetches the icon again on every rebuild instead of reusing a
						// cached image.
						Glide.with(getActivity())
								.load(iconURL)
								.signature(new ObjectKey(System.currentTimeMillis()))
								.into(imageIV);
					}

					//设置控件的tag让程序知道当前点击的是谁
					imageIV.setTag(R.id.glide_custom_view_target_tag, k);
					// The index is stored under this id on both the image and the layout;
					// downloadClick reads it back to pick the AppInfo passed to the detail screen.
					linearLayoutLL.setTag(R.id.glide_custom_view_target_tag, k);
					textTV.setText(appInfo.getAppName());
					// Values 1 to 3 pick the label text, and only 2 forces the label visible. Any
					// other value leaves the layout's default text.
					switch (appInfo.isUpdate()) {
						case 2:
							updateTV.setText(R.string.uninstall);
							//应用已安装，需显示卸载按钮
                            updateTV.setVisibility(View.VISIBLE);
                            break;
						//可更新
						case 1:
							updateTV.setText(R.string.update);
							break;
						//不可更新
						case 3:
							updateTV.setText(R.string.no_update);
							break;
					}
					//判断这个app在download里面有没有在后台下载（包括正在下载和暂停）的APP。
					if (PackagerUtils.taskMap.containsKey(appInfo.getUpdateURL())) {
						// A task under this update URL, running or paused, hides the label and
						// shows the bar, scaled from the task's total and progress cast to int.
						DownloadInfo downloadInfo = PackagerUtils.taskMap.get(appInfo.getUpdateURL());
						//应用隐藏更新显示框
						updateTV.setVisibility(View.INVISIBLE);

						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax( (int)downloadInfo.getTotal());
						progressBar.setProgress((int) downloadInfo.getProgress());
					}
				}
				
				//最后一页，部分显示apk需要隐藏处理
				if ((i + 1) == pageable.getPages()) {
					// t is the number of empty slots on the last page. If Pageable reports 3 pages
					// for 12 apps, t is 15 - 12 = 3, and the loop below hides keys 14, 13 and 12.
					int t = pageable.getPages() * 5 - size;
					if (t > 0) {//如果t大于0，最后一页应用不够五个，需要隐藏处理
						for (int p = pageable.getPages() * 5 - 1; p >= pageable.getPages() * 5 - t; p--) {
							ViewObject viewObject = map.get(p);
							ImageView imageIV = viewObject.getImageIV();
							TextView textTV = viewObject.getTextTV();
							TextView versionTV = viewObject.getVersionTV();
							TextView updateTV = viewObject.getUpdateTV();
							ProgressBar progressBar = viewObject.getProgressBar();
							imageIV.setVisibility(View.GONE);
							textTV.setVisibility(View.GONE);
							versionTV.setVisibility(View.GONE);
							updateTV.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
						}
					}
				} 
				viewList.add(view);
			}
			// The adapter is set only after every page is built, so an exception caught below
			// leaves the pager without the pages built in this call.
			MapPagerAdapter mapPagerAdapter = new MapPagerAdapter(viewList);
			mViewPager.setAdapter(mapPagerAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the page views first so the rebuild does not append to the old pages; dataLoad then
	 * writes new pages and map keys from 0.
	 */
	public void refreshData(List<AppInfo> appInfos){
		viewList.clear();
		mAppInfoList=appInfos;
		dataLoad();
	}




	//图标的点击事件
	private void downloadClick(View v, Map<Integer, ViewObject> map) {
		// Opens the app detail screen with the clicked slot's app index as "tag", the matching
		// AppInfo, and type "2". An empty slot on the last page stays clickable but carries no
		// tag, so it opens nothing.
		if (v.getTag(R.id.glide_custom_view_target_tag) == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.applications.eagvismarket", "com.lannoro.vis.applications.eagvismarket.ui.ShopAppInfoActivity"));
		intent.putExtra("tag", (Integer)v.getTag(R.id.glide_custom_view_target_tag));
		intent.putExtra("type","2");
		intent.putExtra("appInfo",mAppInfoList.get((Integer)v.getTag(R.id.glide_custom_view_target_tag)));

		startActivity(intent);
	}



	//下载更新Handler
	public class MyHandler extends Handler {

		MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 100 carries the new progress under "pro", the slot key under "tagId" and the
			// AppInfo whose update URL names the task.
			switch (msg.what) {
				case 100:
					Bundle bundle = msg.getData();
					int pro = bundle.getInt("pro");
					int tagId = bundle.getInt("tagId");
					AppInfo appInfo = bundle.getParcelable("appInfo");
					//判断taskMap中是否存在该任务，不存在直接跳过，存在才进行界面更新
					if (PackagerUtils.taskMap.containsKey(appInfo.getUpdateURL())) {
						// Only a flag of 0 for this URL lets the bar move; any other value drops
						// the message.
						if ( PackagerUtils.flagMap.get(appInfo.getUpdateURL()) != 0) {
							return;
						}
						// tagId must be a key dataLoad stored, that is, the app's index in the
						// list.
						ViewObject viewObject = map.get(tagId);
						TextView updateTV = viewObject.getUpdateTV();
						ProgressBar progressBar = viewObject.getProgressBar();
						updateTV.setVisibility(View.INVISIBLE);
						// A download started after dataLoad finds the bar hidden, with no maximum set.
						progressBar.setVisibility(View.VISIBLE);
						// The maximum is read again from the task on every message, so the bar
						// matches the task's current total.
						progressBar.setMax((int) PackagerUtils.taskMap.get(appInfo.getUpdateURL()).getTotal());
						progressBar.setProgress(pro);
					}
			}
		}
	}

}
