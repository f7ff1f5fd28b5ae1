/*
 * Shows the device's launchable apps as swipeable pages of eleven icon slots. Depending on the
 * launching intent, it either starts and uninstalls apps or lets the user tick apps into a
 * selection kept per type. onCreate reads the "chooseApp" and "type" extras, loadData fills
 * viewList with one inflated page for each group of appAllList, and MenuPagerAdapter serves those
 * views to the ViewPager. Each slot view carries its index into appAllList as a tag, which
 * imageOnclick, startApp and uninstallApp use to find the app. Package install, replace and remove
 * broadcasts rebuild the pages through MyReceiver.
 */
package com.lannoro.vis.applications.resources.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.base.BaseFragmentActivity;
import com.lannoro.vis.applications.resources.skinfunction.skin.SkinInit;
import com.lannoro.vis.applications.resources.utils.GetApps;
import com.lannoro.vis.applications.resources.utils.PackagerInfo;
import com.lannoro.vis.applications.resources.utils.Pageable;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.applications.resources.utils.StatusBarReceiver;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用菜单
 */
public class MenuActivity extends BaseFragmentActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
	private MenuPagerAdapter mAdapter;//菜单适配器
	private ViewPager mViewPager;
	LayoutInflater mInflater;
	private RelativeLayout statusBar;
	private TextView timeTV;
	private ImageView bluetoothIV, wifiIV, signIV,apIV;
	private StatusBarReceiver mStatusBarReceiver=null;
	private ImageView backIV;
	private MyReceiver receiverBroad;
	private Map<String, Integer> appsListMap;//要显示在次层的应用列表
	/**
	 * Static, so it outlives this instance; set in onCreate before loadData runs, and read by
	 * imageOnclick to load icons and labels.
	 */
	private static PackageManager pManager;
	/**
	 * Apps in display order: index i lands on page i / 11, slot i % 11. Replaced as a whole on
	 * each loadData call, and the pages are rebuilt in the same call, so view tags always index
	 * the current list.
	 */
	private List<ResolveInfo> appAllList;
	/**
	 * Pages built by loadData and read directly by MenuPagerAdapter; cleared and refilled on every
	 * reload.
	 */
	private List<View> viewList = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		pManager = getPackageManager();
		// 判断是否需要选择程序
		boolean chooseApp = getIntent().getBooleanExtra("chooseApp", false);
		
		// type chooses which selection in GetApps.appsMap is shown and edited; a missing extra
		// means 1.
		int type = getIntent().getIntExtra("type", 1);
		if(GetApps.appsMap!=null){
			appsListMap = GetApps.appsMap.get(type);
		}
		// Falls back to an empty map when the store is null or has no entry for this type, so
		// later containsKey calls never hit null; imageOnclick puts this map back into
		// GetApps.appsMap under type, which stores a new selection on its first toggle.
		if(appsListMap==null){
			appsListMap = new HashMap<String, Integer>();
		}
		statusBar = (RelativeLayout) findViewById(R.id.rl_top_menu);
		// 设置窗口大小改变的监听器
		statusBar.getViewTreeObserver().addOnGlobalLayoutListener(this);	
		bluetoothIV = (ImageView) findViewById(R.id.iv_main_bluetooth);
		wifiIV = (ImageView) findViewById(R.id.iv_main_wifi);
		signIV = (ImageView) findViewById(R.id.iv_main_sign);
		timeTV= (TextView) findViewById(R.id.tv_main_time);
		apIV= (ImageView) findViewById(R.id.iv_main_ap);
		
		mStatusBarReceiver=new StatusBarReceiver(this,statusBar);
		mStatusBarReceiver.init();
		
		
		//注册安装卸载应用程序监听器
	    IntentFilter filter=new IntentFilter();
	    receiverBroad = new MyReceiver();
	    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
	    filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
	    filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
	    // Package broadcasts carry a package: URI as their data, and a filter with actions but no
	    // data scheme would not match them.
	    filter.addDataScheme("package");
	    // Registered here and unregistered in onDestroy; the two calls must stay paired.
	    this.registerReceiver(receiverBroad, filter);	
		
	    backIV = (ImageView) findViewById(R.id.iv_back);
		backIV.setOnClickListener(this);	
	    
		mViewPager = (ViewPager) findViewById(R.id.vp_menu);
		// Leaves a 20 px gap between adjacent pages.
		mViewPager.setPageMargin(20);

		mInflater = LayoutInflater.from(this);
		mAdapter = new MenuPagerAdapter();
		
		// viewList must be filled before setAdapter, because the adapter reads its page count from
		// viewList when attached. Called on the UI thread, runOnUiThread in loadData runs its body
		// at once, so the list is full by the next line.
		loadData(chooseApp,type);
		mViewPager.setAdapter(mAdapter);
	}

	/**
	 * Rebuilds appAllList and one page view per group of eleven apps into viewList; the caller
	 * must set the adapter again afterwards for the new pages to show. chooseApp and type are
	 * captured by every click listener created here.
	 */
	private void loadData(final boolean chooseApp,final int type) {
		if(viewList!=null){
			viewList.clear();
		}
		// PackagerInfo.getAllApp receives this app's own package name; the returned list is then
		// modified in place.
		appAllList = PackagerInfo.getAllApp(this, this.getPackageName());
		if(!chooseApp){
			// In launch mode a blank ResolveInfo, whose activityInfo is null, goes in at index 0
			// as the market entry; the page builder, startApp and uninstallApp all test for that
			// null. Choose mode leaves it out, so only real apps can be ticked.
			appAllList.add(0, new ResolveInfo());
		}		
		final int totalItems = appAllList.size();
		// Matches the page layout's eleven slot views; changing it needs matching views and map
		// entries below.
		final int appCountOnePage = 11;
		// If Pageable returns 3 for 25 items, the pages hold items 0–10, 11–21 and 22–24.
		final int pages = new Pageable(appCountOnePage, totalItems).getPages();
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {			
				for (int page = 0; page < pages; page++) {	
					View view = mInflater.inflate(R.layout.page_menu_skin0, null);
					// Applies the skin for this layout, found by its resource entry name, to the
					// newly inflated page before its slots are wired.
					SkinInit.getInstance().loadSDCardLayout(getResources().getResourceEntryName(R.layout.page_menu_skin0), MenuActivity.this, view);
					Map<Integer,CheckBox> checkBoxMap=new HashMap<Integer, CheckBox>();
					CheckBox boxCB1 = (CheckBox) view.findViewById(R.id.cb_app_box1);
					CheckBox boxCB2 = (CheckBox) view.findViewById(R.id.cb_app_box2);
					CheckBox boxCB3 = (CheckBox) view.findViewById(R.id.cb_app_box3);
					CheckBox boxCB4 = (CheckBox) view.findViewById(R.id.cb_app_box4);
					CheckBox boxCB5 = (CheckBox) view.findViewById(R.id.cb_app_box5);
					CheckBox boxCB6 = (CheckBox) view.findViewById(R.id.cb_app_box6);
					CheckBox boxCB7 = (CheckBox) view.findViewById(R.id.cb_app_box7);
					CheckBox boxCB8 = (CheckBox) view.findViewById(R.id.cb_app_box8);
					CheckBox boxCB9 = (CheckBox) view.findViewById(R.id.cb_app_box9);
					CheckBox boxCB10 = (CheckBox) view.findViewById(R.id.cb_app_box10);
					CheckBox boxCB11 = (CheckBox) view.findViewById(R.id.cb_app_box11);
					// Checkboxes appear only in choose mode; otherwise their visibility is left as
					// the layout sets it.
					if(chooseApp){
						boxCB1.setVisibility(View.VISIBLE);
						boxCB2.setVisibility(View.VISIBLE);
						boxCB3.setVisibility(View.VISIBLE);
						boxCB4.setVisibility(View.VISIBLE);
						boxCB5.setVisibility(View.VISIBLE);
						boxCB6.setVisibility(View.VISIBLE);
						boxCB7.setVisibility(View.VISIBLE);
						boxCB8.setVisibility(View.VISIBLE);
						boxCB9.setVisibility(View.VISIBLE);
						boxCB10.setVisibility(View.VISIBLE);
						boxCB11.setVisibility(View.VISIBLE);
						// A slot's checkbox and its icon both call imageOnclick with that slot's
						// checkbox, so tapping either toggles the same selection.
						boxCB1.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imageOnclick(chooseApp, type, v, boxCB1);
							}
						});
						boxCB2.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imageOnclick(chooseApp, type, v, boxCB2);
								
							}
						});
						boxCB3.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imageOnclick(chooseApp, type, v, boxCB3);
							}
						});
						boxCB4.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imageOnclick(chooseApp, type, v, boxCB4);
							}
						});
						boxCB5.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imageOnclick(chooseApp, type, v, boxCB5);
							}
						});
						boxCB6.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imageOnclick(chooseApp, type, v, boxCB6);
							}
						});
						boxCB7.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imageOnclick(chooseApp, type, v, boxCB7);
							}
						});
						boxCB8.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imageOnclick(chooseApp, type, v, boxCB8);
							}
						});
						boxCB9.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imageOnclick(chooseApp, type, v, boxCB9);
							}
						});
						boxCB10.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imageOnclick(chooseApp, type, v, boxCB10);
							}
						});
						boxCB11.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imageOnclick(chooseApp, type, v, boxCB11);
							}
						});				
					}
					
					// Slot index 0–10 maps to its checkbox, matching the column counter used when
					// the slots are filled below.
					checkBoxMap.put(0, boxCB1);
					checkBoxMap.put(1, boxCB2);
					checkBoxMap.put(2, boxCB3);
					checkBoxMap.put(3, boxCB4);
					checkBoxMap.put(4, boxCB5);
					checkBoxMap.put(5, boxCB6);
					checkBoxMap.put(6, boxCB7);
					checkBoxMap.put(7, boxCB8);
					checkBoxMap.put(8, boxCB9);
					checkBoxMap.put(9, boxCB10);
					checkBoxMap.put(10, boxCB11);
					ImageView appImage1 = (ImageView) view.findViewById(R.id.iv_app_image1);
					ImageView appImage2 = (ImageView) view.findViewById(R.id.iv_app_image2);
					ImageView appImage3 = (ImageView) view.findViewById(R.id.iv_app_image3);
					ImageView appImage4 = (ImageView) view.findViewById(R.id.iv_app_image4);
					ImageView appImage5 = (ImageView) view.findViewById(R.id.iv_app_image5);
					ImageView appImage6 = (ImageView) view.findViewById(R.id.iv_app_image6);
					ImageView appImage7 = (ImageView) view.findViewById(R.id.iv_app_image7);
					final ImageView appImage8 = (ImageView) view.findViewById(R.id.iv_app_image8);
					ImageView appImage9 = (ImageView) view.findViewById(R.id.iv_app_image9);
					ImageView appImage10 = (ImageView) view.findViewById(R.id.iv_app_image10);
					ImageView appImage11 = (ImageView) view.findViewById(R.id.iv_app_image11);
					
					// In launch mode these taps start the app; in choose mode they toggle its
					// selection.
					appImage1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							imageOnclick(chooseApp, type, v, boxCB1);
						}
					});
					appImage2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							imageOnclick(chooseApp, type, v, boxCB2);
							
						}
					});
					appImage3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							imageOnclick(chooseApp, type, v, boxCB3);
						}
					});
					appImage4.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							imageOnclick(chooseApp, type, v, boxCB4);
						}
					});
					appImage5.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							imageOnclick(chooseApp, type, v, boxCB5);
						}
					});
					appImage6.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							imageOnclick(chooseApp, type, v, boxCB6);
						}
					});
					appImage7.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							imageOnclick(chooseApp, type, v, boxCB7);
						}
					});
					appImage8.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							imageOnclick(chooseApp, type, v, boxCB8);
						}
					});
					appImage9.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							imageOnclick(chooseApp, type, v, boxCB9);
						}
					});
					appImage10.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							imageOnclick(chooseApp, type, v, boxCB10);
						}
					});
					appImage11.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							imageOnclick(chooseApp, type, v, boxCB11);
						}
					});
					
					
					appImage1.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							// Slots that were never filled have no tag, so long presses on them are ignored.
							if(v.getTag()!=null){
								uninstallApp((int) v.getTag());
							}
							// Returning true consumes the long press, so the view's click listener
							// does not also run when the finger lifts.
							return true;
						}
					});
					appImage2.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							if(v.getTag()!=null){
								uninstallApp((int) v.getTag());
							}
							return true;
						}
					});
					appImage3.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							if(v.getTag()!=null){
								uninstallApp((int) v.getTag());
							}
							return true;
						}
					});
					appImage4.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							if(v.getTag()!=null){
								uninstallApp((int) v.getTag());
							}
							return true;
						}
					});
					appImage5.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							if(v.getTag()!=null){
								uninstallApp((int) v.getTag());
							}
							return true;
						}
					});
					appImage6.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							if(v.getTag()!=null){
								uninstallApp((int) v.getTag());
							}
							return true;
						}
					});
					appImage7.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							if(v.getTag()!=null){
								uninstallApp((int) v.getTag());
							}
							return true;
						}
					});
					appImage8.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							if(v.getTag()!=null){
								uninstallApp((int) v.getTag());
							}
							return true;
						}
					});
					appImage9.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							if(v.getTag()!=null){
								uninstallApp((int) v.getTag());
							}
							return true;
						}
					});
					appImage10.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							if(v.getTag()!=null){
								uninstallApp((int) v.getTag());
							}
							return true;
						}
					});
					appImage11.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							if(v.getTag()!=null){
								uninstallApp((int) v.getTag());
							}
							return true;
						}
					});
					
					TextView appText1 = (TextView) view.findViewById(R.id.tv_app_text1);
					TextView appText2 = (TextView) view.findViewById(R.id.tv_app_text2);
					TextView appText3 = (TextView) view.findViewById(R.id.tv_app_text3);
					TextView appText4 = (TextView) view.findViewById(R.id.tv_app_text4);
					TextView appText5 = (TextView) view.findViewById(R.id.tv_app_text5);
					TextView appText6 = (TextView) view.findViewById(R.id.tv_app_text6);
					TextView appText7 = (TextView) view.findViewById(R.id.tv_app_text7);
					final TextView	appText8 = (TextView) view.findViewById(R.id.tv_app_text8);
					TextView appText9 = (TextView) view.findViewById(R.id.tv_app_text9);
					TextView appText10 = (TextView) view.findViewById(R.id.tv_app_text10);
					TextView appText11 = (TextView) view.findViewById(R.id.tv_app_text11);					
					// Each slot index maps to a one-entry map from its icon to its caption, so
					// both the filling loop and the trailing-slot hiding can reach the pair by
					// index.
					Map<Integer,Map<ImageView, TextView>> columnMaps=new HashMap<Integer, Map<ImageView, TextView>>();
					Map<ImageView, TextView> columnMap1=new HashMap<ImageView, TextView>();
					Map<ImageView, TextView> columnMap2=new HashMap<ImageView, TextView>();
					Map<ImageView, TextView> columnMap3=new HashMap<ImageView, TextView>();
					Map<ImageView, TextView> columnMap4=new HashMap<ImageView, TextView>();
					Map<ImageView, TextView> columnMap5=new HashMap<ImageView, TextView>();
					Map<ImageView, TextView> columnMap6=new HashMap<ImageView, TextView>();
					Map<ImageView, TextView> columnMap7=new HashMap<ImageView, TextView>();
					Map<ImageView, TextView> columnMap8=new HashMap<ImageView, TextView>();
					Map<ImageView, TextView> columnMap9=new HashMap<ImageView, TextView>();
					Map<ImageView, TextView> columnMap10=new HashMap<ImageView, TextView>();
					Map<ImageView, TextView> columnMap11=new HashMap<ImageView, TextView>();
					columnMap1.put(appImage1, appText1);
					columnMap2.put(appImage2, appText2);
					columnMap3.put(appImage3, appText3);
					columnMap4.put(appImage4, appText4);
					columnMap5.put(appImage5, appText5);
					columnMap6.put(appImage6, appText6);
					columnMap7.put(appImage7, appText7);
					columnMap8.put(appImage8, appText8);
					columnMap9.put(appImage9, appText9);
					columnMap10.put(appImage10, appText10);
					columnMap11.put(appImage11, appText11);
					columnMaps.put(0, columnMap1);
					columnMaps.put(1, columnMap2);
					columnMaps.put(2, columnMap3);
					columnMaps.put(3, columnMap4);
					columnMaps.put(4, columnMap5);
					columnMaps.put(5, columnMap6);
					columnMaps.put(6, columnMap7);
					columnMaps.put(7, columnMap8);
					columnMaps.put(8, columnMap9);
					columnMaps.put(9, columnMap10);
					columnMaps.put(10, columnMap11);
					
					// Global start index of this page, for example 11 for page 1.
					int from = page * appCountOnePage;
					int column=0;
					// Stops at the page boundary or at the end of the list: page 1 covers indexes
					// 11 through 21, and a short last page stops at totalItems.
					for (int i = from; i < totalItems && i != (page+1) * appCountOnePage; i++) {
						ResolveInfo info = appAllList.get(i);	
						//启动应用市场的特殊情况
						Drawable icon;
						String label;
						String packageName;
						// The market entry gets a bundled icon and a fixed label instead of data
						// loaded through the package manager.
						if(info.activityInfo==null){//说明是应用市场
							icon=getResources().getDrawable(R.mipmap.page_menu_skin0_market);
							label="应用市场";
							// An empty package name, so the checkbox test below matches only if
							// appsListMap holds an empty key.
							packageName="";
						}else{
							EagLog.e("到底是谁", ""+i);
							 packageName = info.activityInfo.packageName;
							label = (String) info.activityInfo.loadLabel(getPackageManager());
							icon = info.activityInfo.loadIcon(getPackageManager());
						}						
						Map<ImageView, TextView> columnMap=columnMaps.get(column);
						EagLog.e("到底是谁1", ""+column);
						for(ImageView image:columnMap.keySet()){
							TextView text=columnMap.get(image);
							image.setImageDrawable(icon);
							// The tag is the global index into appAllList, not the slot number;
							// the click and long-click handlers depend on it.
							image.setTag(i);
							text.setText(label);
	
						}
						CheckBox checkBox = checkBoxMap.get(column);
						// Ticks the slot when its package is already in this type's selection.
						if (appsListMap != null
								&& !appsListMap.isEmpty()
								&& appsListMap.containsKey(packageName)) {
							checkBox.setChecked(true);
						}
						// Same global index as the icon, so imageOnclick can resolve the app from
						// either view.
						checkBox.setTag(i);
						// column runs from 0 to 10 and starts at 0 again for each page because it
						// is declared inside the page loop.
						column++;
					}
			
					if(page==pages-1){
						// With 25 items on 3 pages, result is 33 − 25 = 8, and slots 10 down to 3
						// lose their caption and checkbox, leaving slots 0–2 for items 22–24. The
						// icons of those slots stay but carry no tag, so their tap and long-press
						// handlers do nothing.
						int result=(pages)*appCountOnePage - totalItems;
						if(result>0){
							for(int i=appCountOnePage-1;i>=appCountOnePage-result;i--){
								Map<ImageView, TextView> columnMap=columnMaps.get(i);
								for(ImageView image:columnMap.keySet()){
									TextView text=columnMap.get(image);
									text.setVisibility(View.GONE);
								}
								checkBoxMap.get(i).setVisibility(View.GONE);
							}					
						}
					}
					
					// Added in page order, which is the order the adapter shows them.
					viewList.add(view);
				}
			}
		});
	}
	
	
	/**
	 * Handles a tap on a slot's icon or checkbox. The tag of v is the index into appAllList, and
	 * boxCB is the checkbox of the same slot.
	 */
	private void imageOnclick(boolean chooseApp, int type, View v,
			CheckBox boxCB) {
		// Choose mode toggles the tapped app in this type's selection; an untagged view, such as a
		// trailing empty slot, is ignored.
		if (chooseApp) {
			if(v.getTag()==null){
				return;
			}
			ResolveInfo info = appAllList.get((int) v.getTag());
			String packageName = info.activityInfo.packageName;
			Drawable icon = info.activityInfo.loadIcon(pManager);
			String label = info.loadLabel(pManager).toString(); // 获得应用程序的Label
			// Toggles membership by package name; the stored value 0 is not read in this class.
			// The map is written back under type on each toggle.
			if (appsListMap.containsKey(packageName)) {
				appsListMap.remove(packageName);
				GetApps.appsMap.put(type, appsListMap);
				// Set explicitly because a tap on the icon does not change the box, while a tap on
				// the box has already flipped it before this listener runs; setting it from the
				// map keeps the two in step.
				boxCB.setChecked(false);
			} else {
				appsListMap.put(packageName, 0);
				GetApps.appsMap.put(type, appsListMap);
				boxCB.setChecked(true);
			}
			try {
				// Persists the whole store under the key "AppsMap" after every toggle; a write
				// failure is only printed, and the in-memory change remains.
				SpUtil.put(this, "AppsMap", GetApps.appsMap);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			// Launch mode starts the app behind the tag; an untagged slot does nothing.
			if(v!=null){
				if(v.getTag()!=null){
					startApp((int) v.getTag());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back icon registers this activity as its click listener.
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			finish();
			break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiverBroad);
	}

	/**
	 * Serves the prebuilt views in viewList by position; pages are only attached and detached
	 * here, never created.
	 */
	private class MenuPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity test, because instantiateItem returns the page view itself as its key.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page that was added, which after a reload may no longer be in viewList.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the cached page view to the pager; the same view object is reused when the page
			// comes back.
			View v = viewList.get(position);
			container.addView(v);
			return v;
		}
	}
	
	/**
	 * 启动一个应用
	 * @param position
	 */
	private void startApp(int position) {
		// Starts the app at position in appAllList. The entry with null activityInfo opens the
		// market screen from the application context, which needs FLAG_ACTIVITY_NEW_TASK; other
		// entries start their resolved activity by explicit component. Any failure, such as a
		// missing activity, is caught and only printed.
		try {
			ResolveInfo info = appAllList.get(position);
			if(info.activityInfo==null){
				//启动应用市场
				Intent intent = new Intent();
				ComponentName componentName = EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.applications.eagvismarket",
						"com.lannoro.vis.applications.eagvismarket.ui.ShopActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(componentName);
				EagvisApplication.getInstance().startActivity(intent);
			}else{
				String packageName = info.activityInfo.packageName;
				String startName = info.activityInfo.name;
				ComponentName cn = new ComponentName(packageName, startName);
				Intent it = new Intent();
				it.setComponent(cn);
				startActivity(it);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 卸载一个应用程序
	 * 
	 */
	private void uninstallApp(int position) {
		// Opens the system uninstall prompt for the app at position, and skips the market entry.
		// If the user confirms, the removal broadcast reaches MyReceiver, which rebuilds the
		// pages.
		try {
			ResolveInfo info = appAllList.get(position);
			if(info.activityInfo==null){
				return;
			}
			String packageName = info.activityInfo.packageName;
			String startName = info.activityInfo.name;
			Uri packageURI = Uri.fromParts("package", packageName,
					null);
			Intent it = new Intent(Intent.ACTION_DELETE, packageURI);
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 添加应用安装或卸载广播接收器
	 *
	 */
	class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {			
			try {
				// All three actions take the same path: their branches are empty, and each
				// broadcast ends in the full reload below.
				PackageManager pm = context.getPackageManager();
				if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
					
				}
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

				}
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {

				}
				// Rebuilds from the activity's own intent extras, so the pages keep the mode and
				// type the activity was opened with.
				boolean chooseApp = getIntent().getBooleanExtra("chooseApp", false);
				
				int type = getIntent().getIntExtra("type", 1);
				loadData(chooseApp,type);
				// Setting the adapter again makes the ViewPager drop its old pages and read the
				// new count from viewList.
				mViewPager.setAdapter(mAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onGlobalLayout() {
		// Runs on each layout pass of the status bar's view tree; location[1] receives the bar's
		// top edge in screen pixels.
		int[] location = new int[2];      
        statusBar.getLocationOnScreen( location );  
        int statusDataTop = location[1];
	}
}
