/*
 * Shows the store detail page for one app and drives its download button. onCreate must call
 * initViews before anything touches textProgressBar, and must create myHandler before a download
 * can start. getAppInfo fetches the app record on a worker thread and hands the view updates to
 * sendRefreshMessage, and loadImage turns the screenshot list into ViewPager pages. A click on the
 * progress bar passes through toggleDownloadStatus into downloadClick. downloadClick either
 * installs a saved file, launches the installed app, or posts MSG_DOWNLOAD, and MyHandler then
 * starts the download whose callback posts progress back to MyHandler. The static map, dataMap,
 * appInfo and myHandler fields, together with PackagerUtils.flagMap keyed by update URL, carry
 * download state between instances of this page and the list fragments.
 */
package com.lannoro.vis.applications.eagvismarket.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.lannoro.vis.applications.eagvismarket.R;
import com.lannoro.vis.applications.eagvismarket.adapter.MapPagerAdapter;
import com.lannoro.vis.applications.eagvismarket.fragment.AudiovisualFragment;
import com.lannoro.vis.applications.eagvismarket.fragment.LifeMapFragment;
import com.lannoro.vis.applications.eagvismarket.fragment.OtherFragment;
import com.lannoro.vis.applications.eagvismarket.fragment.SocialFragment;
import com.lannoro.vis.applications.eagvismarket.model.AppInfo;
import com.lannoro.vis.applications.eagvismarket.model.ViewObject;
import com.lannoro.vis.applications.eagvismarket.util.DownloadManager;
import com.lannoro.vis.applications.eagvismarket.util.PackagerUtils;
import com.lannoro.vis.applications.resources.base.BaseFragmentActivity;
import com.lannoro.vis.applications.resources.utils.API;
import com.lannoro.vis.applications.resources.utils.FileManage;
import com.lannoro.vis.applications.resources.utils.NetCallback;
import com.lannoro.vis.applications.resources.utils.PackagerInfo;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.applications.resources.widget.TextRoundProgress;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagLog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for a single app; it is also the click listener for the two collapsible info
 * sections.
 */
public class ShopAppInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView carLocationTV, carInfoTV;
    private LinearLayout carLocationMoreLL, carInfoMoreLL;
    private ImageView carLocationMoreIV, carInfoMoreIV, backIV;

    private RoundedImageView roundedImageView;
    private TextView applyNameTV, downloadCountTV, versionNameTV, updateTimeTV, applyInfoTV;
    /**
     * Message codes handled by MyHandler: progress update, forced complete state, and start of a
     * download.
     */
    public static final int MSG_REFRESH_PROGRESS = 1001;
    public static final int MSG_SET_PROGRESS = 1002;
    public static final int MSG_DOWNLOAD = 1003;
    private static final int TIME_REFRESH = 8000;

    private ViewPager mViewPager;
    private TextRoundProgress textProgressBar;//进度条
    /**
     * Holds the progress bar last registered for each app id. It is static, so a reopened page can
     * copy the progress and label from it in onCreate. MSG_REFRESH_PROGRESS only moves the bar
     * when an entry exists for the current app.
     */
    public static Map<Integer, TextRoundProgress> map = new HashMap<Integer, TextRoundProgress>();
    /**
     * Row views keyed by tag. onCreate replaces this with one fragment's map, chosen by the "type"
     * extra, and MSG_DOWNLOAD reads the row for the given tag from it.
     */
    public static Map<Integer, ViewObject> dataMap = new HashMap<Integer, ViewObject>();

    /**
     * Rebuilt on each onCreate on the main thread, so it binds to the main looper. Worker threads
     * and the progress callback send messages through it, so every view change runs on the UI
     * thread.
     */
    public static MyHandler myHandler;
    /**
     * App shown on this page, read from the intent. Worker threads, the handler and
     * toggleDownloadStatus all read it.
     */
    public static AppInfo appInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_appinfo);
        // On API 26 and up, when this package may not install other packages, the unknown sources
        // settings screen is opened for it and storage permissions are requested at once. Setup
        // below goes on without waiting for either result.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            boolean canInstall = getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                //跳转界面设置允许安装来自未知来源的应用（跳到设置）
                Uri packageUri = Uri.parse("package:" + EagvisApplication.getInstance().getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                startActivityForResult(intent, INSTALL_PERMISS_CODE);
                ActivityCompat.requestPermissions(ShopAppInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 6666);
            }
        }
        initViews();
        myHandler = new MyHandler();
        appInfo = getIntent().getParcelableExtra("appInfo");
        String type = getIntent().getStringExtra("type");
        // Type "3", "2", "1" and "4" pick the LifeMap, Audiovisual, Social and Other fragment
        // maps. Any other value keeps the previous dataMap.
        if (type.equals("3")) {
            dataMap = LifeMapFragment.map;
        } else if (type.equals("2")) {
            dataMap = AudiovisualFragment.map;
        } else if (type.equals("1")) {
            dataMap = SocialFragment.map;
        } else if (type.equals("4")) {
            dataMap = OtherFragment.map;
        }

        if (appInfo != null) {
            // Details load asynchronously, so the views below fill in later.
            getAppInfo(appInfo.getAppId());
            // Restores the label and percentage that an earlier instance registered for the same
            // app id.
            if (map.get(appInfo.getAppId()) != null) {
                TextRoundProgress pb = map.get(appInfo.getAppId());
                textProgressBar.setProgress(pb.getProgress());
                textProgressBar.setText(pb.getText());
            }
            // Value 0 in flagMap is set by MSG_DOWNLOAD when a download starts, and 1 is set on
            // pause. Only 0 re-runs downloadClick, which starts the download again with this
            // instance's callback.
            if(!(PackagerUtils.flagMap.isEmpty()) && PackagerUtils.flagMap.get(appInfo.getUpdateURL()) != null) {

                if(PackagerUtils.flagMap.get(appInfo.getUpdateURL()) == 0) {
                    int tag=getIntent().getIntExtra("tag",0);
                    downloadClick(type,tag,callback);
                }
            }
        }
    }


    /**
     * Requests app data for a download path and parses the nested "appInfo" object. The fields are
     * read into locals and only downloadPath is logged.
     */
    private void getDownPath(final String downPath, final int finalIndex) {
        EagLog.i("getAppInfo，getDownPath" + finalIndex, downPath);
        API.getAppInfo(downPath,new NetCallback() {
            @Override
            public void onSucceed(String result) {
                EagLog.i("getAppInfo" + finalIndex, result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result).getJSONObject("appInfo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String apkName = jsonObject.optString("apkName");
                String downloadPath = jsonObject.optString("downPath");
                String fileSize = jsonObject.optString("fileSize");
                String logoUrl = jsonObject.optString("logoUrl");
                if (!TextUtils.isEmpty(logoUrl)) {
                    // Strips backslash escapes, so "img\/a.png" becomes "img/a.png".
                    logoUrl = logoUrl.replace("\\", "");
                }
                EagLog.i("getAppInfo_downPath", downloadPath);
            }

            @Override
            public void onFailure(int errorCode, String e) {
                EagLog.i("getAppInfoonFailure", errorCode + e);
            }
        });
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        carLocationTV = (TextView) findViewById(R.id.tv_car_location);
        carInfoTV = (TextView) findViewById(R.id.tv_car_info);
        carLocationMoreLL = (LinearLayout) findViewById(R.id.ll_car_location_more);
        carInfoMoreLL = (LinearLayout) findViewById(R.id.ll_car_info_more);
        carLocationMoreIV = (ImageView) findViewById(R.id.iv_car_location_more);
        carInfoMoreIV = (ImageView) findViewById(R.id.iv_car_info_more);
        carLocationMoreIV.setOnClickListener(this);
        carInfoMoreIV.setOnClickListener(this);
        carLocationTV.setOnClickListener(this);
        carInfoTV.setOnClickListener(this);
        carLocationMoreIV.setEnabled(true);
        carInfoMoreIV.setEnabled(true);
        textProgressBar = findViewById(R.id.progress_bar);
        // The bar works as the download button. When toggleDownloadStatus returns true, the bar is
        // registered under the app id first so that progress messages for this app reach it, and
        // then downloadClick runs with the intent's tag and type.
        textProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean startDownload = toggleDownloadStatus();
                if (startDownload) {
                    //拿到数据
                    int tag = getIntent().getIntExtra("tag", 0);
                    String type = getIntent().getStringExtra("type");
                    if (appInfo != null) {
                        map.put(appInfo.getAppId(), textProgressBar);
                    }
                    downloadClick(type, tag, callback);
                }
            }
        });
        roundedImageView = (RoundedImageView) findViewById(R.id.iv_avatar);
        versionNameTV = (TextView) findViewById(R.id.tv_version_name);
        downloadCountTV = (TextView) findViewById(R.id.tv_download_count);
        updateTimeTV = (TextView) findViewById(R.id.tv_update_time);
        applyInfoTV = (TextView) findViewById(R.id.tv_apply_info);
        applyNameTV = (TextView) findViewById(R.id.tv_apply_name);
    }


    /**
     * 点击处理资源状态
     */
    private boolean toggleDownloadStatus() {
        // The label doubles as the download state. "下载" and "继续" become "暂停" and return true. "暂停"
        // becomes "继续", sets flag 1, cancels by update URL and returns false. "完成" stays and
        // returns true, so clicking a finished bar runs downloadClick again, which can install the
        // saved file. Any other label returns true unchanged.
        String text = textProgressBar.getText();
        if (text.equals("完成")) {
            textProgressBar.setText("完成");
        } else if (text.equals("暂停")) {
            textProgressBar.setText("继续");
            PackagerUtils.flagMap.put(appInfo.getUpdateURL(),1);
            DownloadManager.getInstance().cancel(appInfo.getUpdateURL());
            return false;
        } else if (text.equals("下载")) {
            textProgressBar.setText("暂停");
        } else if (text.equals("继续")) {
            textProgressBar.setText("暂停");
        }
        return true;
    }


    /**
     * 获取应用信息
     */
    private void getAppInfo(final Integer applyId) {
        // Runs API.getApplyById on a new thread. On success it reads the "applyManage" object and
        // posts a RefreshUi that fills the logo, screenshots and text views. A parse exception is
        // only printed, which leaves the page unfilled. A failure shows the timeout toast.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EagLog.i("getAppInfo真实下载地址", applyId + "");
                    API.getApplyById(applyId, new NetCallback() {
                        @Override
                        public void onSucceed(String result) {
                            EagLog.i("getAppInfo真实下载地址", result);
                            try {
                                JSONObject jsonObject = new JSONObject(result).getJSONObject("applyManage");
                                final String logoUrl = jsonObject.optString("logoUrl");
                                final String apkName = jsonObject.optString("apkName");
                                final String score = jsonObject.optString("score");
                                final String downloadCount = jsonObject.optString("downloadCount");
                                final String screenshots = jsonObject.optString("screenshots");
                                final String applyInfo = jsonObject.optString("applyInfo");
                                final String versionName = jsonObject.optString("versionName");
                                final String updateTime = jsonObject.optString("updateTime");
                                String downPath = jsonObject.optString("downPath");
                                String fileSize = jsonObject.optString("fileSize");
                                String viewPermissions = jsonObject.optString("viewPermissions");
                                // "a.png,b.png" gives two entries. An empty string gives one empty
                                // entry, so loadImage still builds one page.
                                final String[] split = screenshots.split(",");
                                sendRefreshMessage(new RefreshUi() {
                                    @Override
                                    public void refresh() {
                                        if (!TextUtils.isEmpty(logoUrl)) {
                                            // The logo value is relative, so a fixed base address
                                            // is put in front after the backslash escapes are
                                            // removed.
                                            String path = "http://www.market.example/" + (logoUrl.replace("\\", ""));
                                            RequestBuilder<Drawable> requestBuilder = Glide.with(ShopAppInfoActivity.this).load(path);
                                            // A signature of the current time gives every load a
                                            // new cache key, so Glide never reuses a cached image
                                            // for this view.
                                            requestBuilder.signature(new ObjectKey(System.currentTimeMillis())).into(roundedImageView);
                                        }
                                        loadImage(split);
                                        applyNameTV.setText(apkName);
                                        // For example, downloadCount "12" and score "4.5" give
                                        // "12万次安装  4.5分".
                                        downloadCountTV.setText(downloadCount + "万次安装  " + score + "分");
                                        versionNameTV.setText("版本：" + versionName);
                                        updateTimeTV.setText("更新时间：" + updateTime);
                                        applyInfoTV.setText(applyInfo);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String e) {
                            EagvisApplication.EagToast(EagvisApplication.getInstance().getString(R.string.timeout), Toast.LENGTH_SHORT);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    @Override
    public void onClick(View v) {
        // The icon and the title of each section toggle the same panel between shown and gone.
        if (v.getId() == R.id.iv_car_location_more || v.getId() == R.id.tv_car_location) {
            if (carLocationMoreLL.getVisibility() == View.GONE) {
                carLocationMoreLL.setVisibility(View.VISIBLE);
            } else {
                carLocationMoreLL.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.iv_car_info_more || v.getId() == R.id.tv_car_info) {
            if (carInfoMoreLL.getVisibility() == View.VISIBLE) {
                carInfoMoreLL.setVisibility(View.GONE);
            } else {
                carInfoMoreLL.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 导入图片到mviewpages
     */
    private void loadImage(String[] ss) {
        // Builds one page for each of the first five screenshot URLs, and entries from index five
        // on are ignored. Each index has its own layout and ImageView id. Each call replaces the
        // pager adapter.
        List<View> pageList = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < ss.length; i++) {
            if (i == 0) {
                View view = inflater.inflate(R.layout.page_image_1, null, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_image1);
                RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(ss[i]);
                requestBuilder.signature(new ObjectKey(System.currentTimeMillis())).into(imageView);
                pageList.add(view);
            } else if (i == 1) {
                View view = inflater.inflate(R.layout.page_image_2, null, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_image2);
                RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(ss[i]);
                requestBuilder.signature(new ObjectKey(System.currentTimeMillis())).into(imageView);
                pageList.add(view);
            } else if (i == 2) {
                View view = inflater.inflate(R.layout.page_image_3, null, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_image3);
                RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(ss[i]);
                requestBuilder.signature(new ObjectKey(System.currentTimeMillis())).into(imageView);
                pageList.add(view);
            } else if (i == 3) {
                View view = inflater.inflate(R.layout.page_image_4, null, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_image4);
                RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(ss[i]);
                requestBuilder.signature(new ObjectKey(System.currentTimeMillis())).into(imageView);
                pageList.add(view);
            } else if (i == 4) {
                View view = inflater.inflate(R.layout.page_image_5, null, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_image5);
                RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(ss[i]);
                requestBuilder.signature(new ObjectKey(System.currentTimeMillis())).into(imageView);
                pageList.add(view);
            }
        }

        /**
         * 使用MapPagerAdapter为ViewPager控件添加数据源集合
         */
        MapPagerAdapter mPagerAdapter = new MapPagerAdapter(pageList);
        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * 点击下载按钮
     */
    private synchronized void downloadClick(final String type, final int tag, final PackagerUtils.ProgressCallback callback) {
        // The synchronized modifier only covers creating the thread, and the work runs later on
        // it. There are three outcomes: install an already saved file, open the installed app, or
        // post MSG_DOWNLOAD so the main thread can update the row and start downloading.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // For isUpdate 2, the saved path for this update URL comes from the
                    // "FINISH_APP" map. The file counts as complete only if it exists and its
                    // formatted size equals the text of appInfo.getFileSize, so two lengths that
                    // format to the same text also match.
                    if (appInfo.isUpdate() == 2) {
                        Map map = SpUtil.getMap(EagvisApplication.getInstance(), "FINISH_APP");
                        if (map != null) {
                            String path = (String) map.get(appInfo.getUpdateURL());
                            if (path != null) {
                                File file = new File(path);
                                //获取已下载字节的大小
                                long length = file.length();
                                String fileSize = FileManage.FormetFileSize(length);
                                //比较长度是否相同
                                if (file.exists() && fileSize.equals(appInfo.getFileSize())) {
                                    //如果已下载完成，直接发送安装提示
                                    Message msg = new Message();
                                    msg.what = MSG_SET_PROGRESS;
                                    try {
                                        // Wrapping the handler in a Messenger delivers the message
                                        // on the main thread, and send declares RemoteException.
                                        new Messenger(myHandler).send(msg);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                    PackagerUtils.installApk(EagvisApplication.getInstance(), appInfo, path);
                                    return;
                                }
                            }
                        }
                    }
                    //跳转调用
                    if (TextUtils.isEmpty(appInfo.getUpdateURL()) || (appInfo.isUpdate() == 3)) {
                        try {
                            ResolveInfo resolveInfo = PackagerInfo.queryApp(EagvisApplication.getInstance(), appInfo.getPackageName());
                            if (resolveInfo != null) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                String activityName = resolveInfo.activityInfo.name;
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(packageName, activityName));
                                // Required because the start comes from the application context,
                                // which has no task of its own.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                EagvisApplication.getInstance().startActivity(intent);
                            }
                        } catch (Exception e) {
                            EagvisApplication.EagToast(EagvisApplication.getInstance().getString(R.string.new_version), Toast.LENGTH_SHORT);
                        }
                        return;
                    }
                    try {
                        // The tag and type travel in the bundle, because the row views must be
                        // changed on the main thread.
                        Message msg1 = new Message();
                        msg1.what = MSG_DOWNLOAD;
                        Bundle bundle = new Bundle();
                        bundle.putInt("tag", tag);
                        bundle.putString("type", type);
                        msg1.setData(bundle);
                        new Messenger(myHandler).send(msg1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    /**
     * Runs on the main thread and is the only place that changes the progress bar and row views in
     * response to download events.
     */
    class MyHandler extends Handler {  //handler接收到消息后就会执行此方法
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ShopAppInfoActivity.MSG_REFRESH_PROGRESS:
                    Bundle bundle = msg.getData();
                    int pro = bundle.getInt("pro");
                    int appId = bundle.getInt("appId");
                    // Needs a registered bar and a matching app id, so progress from another app's
                    // download never moves this bar.
                    if (map.get(appInfo.getAppId()) != null && appId == appInfo.getAppId()) {
                        textProgressBar.setProgress(pro);
                        // At 100 the label becomes "完成", so the next click goes down the finished
                        // branch of toggleDownloadStatus.
                        if (pro == 100) {
                            textProgressBar.setText("完成");
                        }
                        if (appInfo != null) {
                            map.put(appInfo.getAppId(), textProgressBar);
                        }
                    }

                    break;
                case ShopAppInfoActivity.MSG_SET_PROGRESS:
                    textProgressBar.setProgress(100);
                    textProgressBar.setText("完成");
                    break;
                case ShopAppInfoActivity.MSG_DOWNLOAD:
                    Bundle bundle1 = msg.getData();
                    ViewObject viewObject = null;
                    int tag = bundle1.getInt("tag");
                    String type = bundle1.getString("type");
                    // The tag picks the row in the dataMap that onCreate chose. Its update text is
                    // hidden and its progress bar is shown.
                    viewObject = dataMap.get(tag);
                    //更新按钮设置为不可见
                    viewObject.getUpdateTV().setVisibility(View.INVISIBLE);
                    //显示进度条
                    final ProgressBar progressBar = viewObject.getProgressBar();
                    // Marks the URL as downloading so that a reopened page resumes it in onCreate.
                    PackagerUtils.flagMap.put(appInfo.getUpdateURL(),0);
                    progressBar.setVisibility(View.VISIBLE);
                    PackagerUtils.startDownBySelf(EagvisApplication.getInstance(), type, tag, null, appInfo, callback);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Request code passed with the unknown sources settings intent in onCreate.
     */
    private final int INSTALL_PERMISS_CODE=100;

    /**
     * Converts byte counts to a percentage and posts it with the app id of the downloading app,
     * which is the parameter here and not the static field. For example, 512 of 2048 gives 25, and
     * 2047 of 2048 truncates to 99. When totalSize is 0, float division gives Infinity, which
     * casts to Integer.MAX_VALUE, or NaN when currentSize is also 0, which casts to 0.
     */
    PackagerUtils.ProgressCallback callback = new PackagerUtils.ProgressCallback() {
        @Override
        public void onSuccess(long totalSize, long currentSize, AppInfo appInfo) {
            //首选，计算百分比
            int percent = (int) (currentSize * 1.0f / totalSize * 100);
            try {
                Message msg = new Message();
                msg.what = ShopAppInfoActivity.MSG_REFRESH_PROGRESS;
                Bundle bundle = new Bundle();
                bundle.putInt("pro", percent);
                bundle.putInt("appId", appInfo.getAppId());
                msg.setData(bundle);
                new Messenger(myHandler).send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }


    };
}
