/*
 * Lists a fixed set of in-house packages with their installed versions, asks an update server and
 * a market API which apps have newer builds, downloads APKs and opens the system installer. Three
 * static lists that line up by index map each display name to its update table name and package
 * name. Download progress flows from a DownLoadObserver into the shared static taskMap and into
 * callbacks or fragment handlers. On completion the APK path is saved under "FINISH_APP", records
 * are sent to the server and installApk opens the installer. The batch check runs on its own
 * thread and reports through Callback from that thread.
 */
package com.lannoro.vis.applications.eagvismarket.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lannoro.vis.applications.eagvismarket.R;
import com.lannoro.vis.applications.eagvismarket.fragment.AudiovisualFragment;
import com.lannoro.vis.applications.eagvismarket.fragment.LifeMapFragment;
import com.lannoro.vis.applications.eagvismarket.fragment.OtherFragment;
import com.lannoro.vis.applications.eagvismarket.fragment.SocialFragment;
import com.lannoro.vis.applications.eagvismarket.model.AppInfo;
import com.lannoro.vis.applications.resources.utils.API;
import com.lannoro.vis.applications.resources.utils.Common;
import com.lannoro.vis.applications.resources.utils.FileManage;
import com.lannoro.vis.applications.resources.utils.NetCallback;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagDevice;
import com.lannoro.vis.utils.EagLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackagerUtils {

    private final static String TAG = "PackagerUtils";
    /**
     * Package names looked up on the device; index i matches appNameList and appTableList, so all
     * three lists must keep the same order and length, nine entries each.
     */
    private static final List<String> packagerList;
    /**
     * Names sent as APPNAME to the update server by checkUpdateInfo, one for the package at the
     * same index.
     */
    private static final List<String> appTableList;
    /**
     * 静态初始化列表
     */
    private static final List<String> appNameList = new ArrayList<>();


    static {
        // 静态初始化列表
        appNameList.add(EagvisApplication.getInstance().getString(R.string.hot_points));//热点
        appNameList.add(EagvisApplication.getInstance().getString(R.string.application_service));//应用服务
        appNameList.add(EagvisApplication.getInstance().getString(R.string.communication_service));//通讯服务
        appNameList.add(EagvisApplication.getInstance().getString(R.string.location_service));//位置服务
        appNameList.add(EagvisApplication.getInstance().getString(R.string.eagvis_player));//沿心影音
        appNameList.add(EagvisApplication.getInstance().getString(R.string.eagvis_tel));//沿心电话
        appNameList.add(EagvisApplication.getInstance().getString(R.string.eagvis_setting));//沿心设置
        appNameList.add(EagvisApplication.getInstance().getString(R.string.launcher));//沿心桌面
        appNameList.add(EagvisApplication.getInstance().getString(R.string.acqu_resource));//影音图像
        // Every display name above is read through the application instance, so it must exist
        // before this class is first loaded.
        appTableList = new ArrayList<>();
        appTableList.add("apControlService_2.0");//热点,通讯
        appTableList.add("applicationService_2.0");//应用服务
        appTableList.add("communicationService_2.0");//通讯服务
        appTableList.add("vehicleLocationService_2.0");//位置服务
        appTableList.add("eagvisPlayer_2.0");//沿心影音
        appTableList.add("yxTelephone_2.0");//沿心电话
        appTableList.add("yxSettings_2.0");//沿心设置
        appTableList.add("eagvisLauncher2.1_2.1");//沿心桌面
        appTableList.add("eagAudioImage_2.0");//影音图像
        packagerList = new ArrayList<>();
        packagerList.add("com.lannoro.vis.services.apcontrolservice");//热点,通讯
        packagerList.add("com.lannoro.vis.services.applicationservice");//应用服务
        packagerList.add("com.lannoro.vis.services.communicationservice");//通讯服务
        packagerList.add("com.lannoro.vis.services.vehiclelocationservice");//位置服务
        packagerList.add("com.lannoro.vis.applications.eagvisplayer");//沿心影音
        packagerList.add("com.lannoro.telephone");//沿心电话
        packagerList.add("com.eaxin.setting");//沿心设置
        packagerList.add("com.lannoro.launchergallery");//沿心桌面
        packagerList.add("com.lannoro.vis.applications.eagvisresmanager");//沿心数据
    }

    /**
     * 应用的下载进度 以下载地址为key
     */
    public static Map<String, DownloadInfo> taskMap = new HashMap<>();

    /**
     * Keyed by download URL like taskMap; this class only removes entries, when a download
     * completes.
     */
    public static Map<String, Integer> flagMap = new HashMap<>();

    /**
     * 获取自己应用信息
     *
     * @param context
     * @return
     */
    public static List<AppInfo> getAppInfo(Context context) {
        final List<AppInfo> appList = new ArrayList<>();
        for (int i = 0; i < packagerList.size(); i++) {
            String packageName = packagerList.get(i);
            String appName = appNameList.get(i);
            final AppInfo appinfo = new AppInfo();
            // getPackageInfo throws when the package is not installed, which lands in the catch:
            // the entry keeps its name and table but gets an empty version name and update state
            // 2.
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                appinfo.setAppName(appName);
                appinfo.setAppVersionName(info.versionName);
                appinfo.setAppVersionCode(info.versionCode + "");
                appinfo.setAppIcon(info.applicationInfo.loadIcon(manager));
                appinfo.setAppTable(appTableList.get(i));
            } catch (Exception e) {
                appinfo.setAppName(appName);
                appinfo.setAppVersionName("");
                appinfo.setUpdate(2);
                appinfo.setAppTable(appTableList.get(i));
            }
            appList.add(appinfo);
        }
        return appList;
    }

    /**
     * 检测应用是否需要更新
     *
     * @param info
     * @return 1 需要更新 2应用未安装  3已是最新版本
     */
    public static int checkUpdate(AppInfo info) {
        // 3 means up to date and is also what null info or an empty name returns.
        int result = 3;
        if (info == null || TextUtils.isEmpty(info.getAppName())) {
            return result;
        }
        List<PackageInfo> packages = EagvisApplication.getInstance().getPackageManager().
                getInstalledPackages(0);
        int num = 0;//用来判断应用是否安装
        for (int j = 0; j < packages.size(); j++) {
            PackageInfo packageInfo = packages.get(j);
            // Scans every installed package; num counts name matches so that no match yields 2.
            if (info.getPackageName().equals(packageInfo.applicationInfo.packageName)) {
                // Compares numeric codes: a server code of "12" against an installed 10 gives 1,
                // while equal or lower leaves 3. A non-numeric code throws NumberFormatException
                // to the caller.
                if (Integer.valueOf(info.getAppVersionCode()) > packageInfo.versionCode) {
                    result = 1;
                }
                num++;
            }
        }
        if (num == 0) {
            result = 2;
        }
        return result;
    }

    /**
     * onSuccess receives the category type and the checked apps; onFail signals that the request
     * gave up.
     */
    public interface Callback {
        void onSuccess(String type, ArrayList<AppInfo> list);

        void onFail();
    }

    /**
     * 批量检测应用更新
     *
     * @param appList
     * @param callback
     */
    public static void checkUpdate(final List<AppInfo> appList, final Callback callback) {
        // Runs on a new thread so the caller does not block while waiting for the pool to drain.
        Thread thread = new Thread(new Runnable() {//再开个线程处理数据
            @Override
            public void run() {
                final ArrayList<AppInfo> list = new ArrayList<>();
                // Up to four checks run at once, each allowed 8 s to connect and 8 s to read.
                ExecutorService mThreadPool = Executors.newScheduledThreadPool(4);
                for (int i = 0; i < appList.size(); i++) {
                    final AppInfo info = appList.get(i);
                    //做下请求并解析  获取相应的数据信息封装起来
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            AppInfo checkedInfo = checkUpdateInfo(info);
                            // up to four pool threads add at once
                            synchronized (list) {
                                list.add(checkedInfo);
                            }

                        }
                    };
                    mThreadPool.submit(runnable);
                }
                // shutdown lets queued checks finish; the loop polls every 2 s, so the callback
                // can arrive up to 2 s after the last check ends.
                mThreadPool.shutdown();
                while (!mThreadPool.isTerminated()) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Passes null as type and the list in completion order, not appList order; this
                // runs on the background thread and this path never calls onFail.
                callback.onSuccess(null, list);
            }
        });
        thread.start();
    }


    /**
     * Mutates and returns the same AppInfo; on any exception it comes back with whatever fields
     * were already set.
     */
    public static AppInfo checkUpdateInfo(final AppInfo info) {
        String versionCode = info.getAppVersionCode();
        String versionName = info.getAppVersionName();
        // If either value is missing both are replaced, so the server sees code 0 and name 0.0.1.
        if (versionCode == null || versionName == null) {
            versionCode = "0";
            versionName = "0.0.1";
        }
        try {
            URL url = new URL(Common.ADDRESS_UPDATE + "APPNAME=" + info.getAppTable() + "&VERSIONCODE=" + versionCode + "&VERSIONNAME=" + versionName);
            URLConnection con = url.openConnection();
            con.setDoInput(true);
            con.setReadTimeout(8 * 1000);
            con.setConnectTimeout(8 * 1000);
            InputStream is = con.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String temp;
            // readLine drops line breaks, so the joined text must form one JSON object.
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            JSONObject jsObj = new JSONObject(sb.toString());

            String notes = jsObj.getString("info");
            // 12 is the length of "VersionName:", so "VersionName:1.2.3,VersionCode:5" yields
            // "1.2.3"; without ",VersionCode" substring throws and the catch takes over.
            String name = notes.substring(notes.indexOf("VersionName:") + 12, notes.indexOf(",VersionCode"));
            info.setAppVersionName(name);
            String updateUrl = jsObj.getString("http");
            // A non-empty "http" value means an update exists (state 1 with that URL); empty means
            // up to date (3).
            if (!TextUtils.isEmpty(updateUrl)) {
                info.setUpdate(1);
                info.setUpdateURL(updateUrl);
            } else {
                info.setUpdate(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }


    /**
     * Receives total and current progress from each DownloadInfo update, together with the app
     * being downloaded.
     */
    public interface ProgressCallback {
        void onSuccess(long total, long progress, AppInfo appInfo);
    }

    /**
     * Called by the second startDownBySelf when the observer completes with download info, before
     * the file is checked.
     */
    public interface DownFinshCallback {
        void downFish(AppInfo info);
    }

    /**
     * Downloads appInfo's update URL and reports progress to the category fragment picked by type;
     * the class lock covers only this method's body.
     */
    public static synchronized void startDownBySelf(final Context context, final String type, final int tagId, final ProgressBar progressBar, final AppInfo appInfo, final ProgressCallback callback) {
        DownloadManager manager = DownloadManager.getInstance();
        manager.download(appInfo.getUpdateURL(), new DownLoadObserver() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Cancels the task keyed by the same URL the download was started with.
                DownloadManager.getInstance().cancel(appInfo.getUpdateURL());
            }

            @Override
            public void onNext(DownloadInfo value) {
                super.onNext(value);
                Message msg = new Message();
                // The bundle carries progress cast to int, the caller's tagId and the app itself.
                msg.what = 100;
                Bundle bundle = new Bundle();
                bundle.putInt("pro", (int) value.getProgress());
                bundle.putInt("tagId", tagId);
                bundle.putParcelable("appInfo", appInfo);
                msg.setData(bundle);
                // type must be "1" to "4"; any other value leaves messenger null.
                Messenger messenger = null;
                if (type.equals("1"))
                    messenger = new Messenger(SocialFragment.myHandler);
                else if (type.equals("2")) {
                    messenger = new Messenger(AudiovisualFragment.myHandler);
                } else if (type.equals("3")) {
                    messenger = new Messenger(LifeMapFragment.myHandler);
                } else if (type.equals("4")) {
                    messenger = new Messenger(OtherFragment.myHandler);
                }
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Holds the latest progress per URL; the entry is removed again only on a verified
                // completion.
                taskMap.put(value.getUrl(), value);
                if (callback != null) {
                    callback.onSuccess(value.getTotal(), value.getProgress(), appInfo);
                }
            }

            @Override
            public void onComplete() {
                if (downloadInfo != null) {
                    String filePath = DownloadManager.APK_PATH + downloadInfo.getFileName();
                    File file = new File(filePath);
                    String fileSize = FileManage.FormetFileSize(file.length());
                    // Install proceeds only if the file exists and its formatted size string
                    // equals the size string the market reported; otherwise the maps keep their
                    // entries and nothing is shown.
                    if (file.exists() && fileSize.equals(appInfo.getFileSize())) {
                        taskMap.remove(downloadInfo.getUrl());
                        flagMap.remove(downloadInfo.getUrl());
                        // FINISH_APP stores a map from URL to file path; it is read, extended and
                        // written back whole, so earlier entries are kept.
                        Map<String, String> filePaths = SpUtil.getMap(EagvisApplication.getInstance(), "FINISH_APP");
                        if (filePaths == null) {
                            filePaths = new HashMap<String, String>();
                        }
                        filePaths.put(downloadInfo.getUrl(), DownloadManager.APK_PATH + downloadInfo.getFileName());
                        SpUtil.putMap(EagvisApplication.getInstance(), "FINISH_APP", filePaths);
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        //如果下载完成就记录并提示安装
                        String uniqueIdentifier = EagDevice.getUniqueID(context);
                        // Sends a download record on its own thread before installApk sends the
                        // install record.
                        downloadAndInstallRecord(appInfo.getAppId(), uniqueIdentifier, "download");
                        EagvisApplication.EagToast(EagvisApplication.getInstance().getResources().getString(R.string.download_ok), Toast.LENGTH_SHORT);

                        installApk(context, appInfo, DownloadManager.APK_PATH + downloadInfo.getFileName());
                    }
                }
            }
        });
    }

    /**
     * Sends an implicit broadcast with action getAppInfo and no extras.
     */
    public static void sendBroadcast(Context context) {
        Intent intentdownload = new Intent();
        intentdownload.setAction("getAppInfo");
        context.sendBroadcast(intentdownload);
    }

    /**
     * Same flow keyed by downPath, without fragment messages or a download record; completion
     * checks only that the file exists, not its size.
     */
    public static synchronized void startDownBySelf(final Context context, final String downPath, final String backpackName, final ProgressCallback callback, final DownFinshCallback downFish, final AppInfo appInfo) {
        DownloadManager manager = DownloadManager.getInstance();

        manager.download(downPath, new DownLoadObserver() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                EagLog.i("getAppInfo,失败", "gggg");
                DownloadManager.getInstance().cancel(downPath);
            }

            @Override
            public void onNext(DownloadInfo value) {
                super.onNext(value);
                EagLog.i("getAppInfo,下载中", value.getProgress() + ":::::" + value.getTotal() + backpackName);
                taskMap.put(value.getUrl(), value);
                if (callback != null) {
                    callback.onSuccess(value.getTotal(), value.getProgress(), appInfo);
                }
            }

            @Override
            public void onComplete() {
                if (downloadInfo != null) {
                    // downFish runs before the file check, so it fires even when the file is
                    // missing.
                    downFish.downFish(appInfo);
                    String filePath = DownloadManager.APK_PATH + downloadInfo.getFileName();
                    File file = new File(filePath);
                    Long longth = file.length();
                    String fileSize = FileManage.FormetFileSize(longth);
                    EagLog.i("getAppInfo,下载完成地址", filePath);
                    EagLog.i("getAppInfo,下载完成地址222", fileSize + "::" + longth + ":::" + appInfo.getFileSize());
                    if (file.exists()) {
                        taskMap.remove(downloadInfo.getUrl());
                        flagMap.remove(downloadInfo.getUrl());
                        Map<String, String> filePaths = SpUtil.getMap(EagvisApplication.getInstance(), "FINISH_APP");
                        if (filePaths == null) {
                            filePaths = new HashMap<String, String>();
                        }
                        filePaths.put(downloadInfo.getUrl(), DownloadManager.APK_PATH + downloadInfo.getFileName());
                        SpUtil.putMap(EagvisApplication.getInstance(), "FINISH_APP", filePaths);
                        //如果下载完成就提示安装
                        String uniqueIdentifier = EagDevice.getUniqueID(context);

                        installApk(context, appInfo, DownloadManager.APK_PATH + downloadInfo.getFileName());
                        // After opening the installer, asks the server to delete the pending
                        // instruction for backpackName; only on success is the getAppInfo
                        // broadcast sent.
                        API.deleteOperationInstructions(uniqueIdentifier, backpackName, 0, new NetCallback() {
                            @Override
                            public void onFailure(int errorCode, String params) {
                            }

                            @Override
                            public void onSucceed(String params) {
                                EagLog.i("消耗完指令了", params);
                                sendBroadcast(context);
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Posts, or replaces, notification id 100 through the given manager, with result as the ticker
     * text.
     */
    public static void notifyUser(Context context, String result, String msg, long progress, long Total, NotificationManager manager, Notification notification) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(EagvisApplication.getInstance());
        // progress / Total is long division, so the text shows the whole-number quotient and Total
        // must be non-zero.
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("当前进度" + progress / Total)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(context.getString(R.string.app_name));
        // A bar is drawn only for progress 1 to 100, with Total as its maximum; other values clear
        // it.
        if (progress > 0 && progress <= 100) {
            builder.setProgress((int) Total, (int) progress, false);
        } else {
            builder.setProgress(0, 0, false);
        }
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(result);

        manager.notify(100, builder.build());
    }


    /**
     * 下载并安装行为记录
     */

    private static void downloadAndInstallRecord(final Integer applyId, final String uniqueIdentifier, final String type) {
        // Runs the API call on a new thread; failure shows the timeout toast, success is ignored,
        // and exceptions thrown by the call are printed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    API.downloadAndInstallRecord(applyId, uniqueIdentifier, type, new NetCallback() {
                        @Override
                        public void onFailure(int errorCode, String params) {
                            EagvisApplication.EagToast(EagvisApplication.getInstance().getString(R.string.timeout), Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onSucceed(String params) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    public static void installApk(Context mContext, final AppInfo appInfo, String filename) {
        try {
            // The install record is sent first, even if the file then turns out to be missing; a
            // null appInfo reports applyId 0.
            final String uniqueIdentifier = EagDevice.getUniqueID(mContext);
            if (appInfo != null) {
                downloadAndInstallRecord(appInfo.getAppId(), uniqueIdentifier, "install");
            } else {
                downloadAndInstallRecord(0, uniqueIdentifier, "install");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(filename);  //下载完成进行安装
            if (!file.exists())
                return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri =
                        FileProvider.getUriForFile(EagvisApplication.getInstance(), "com.lannoro.vis.fileprovider", file);//在AndroidManifest中的android:authorities值
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.getPackageManager().canRequestPackageInstalls();
                }
            } else {
                // Older versions accept a plain file URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            // NEW_TASK lets a non-activity context start the installer; any exception, such as no
            // matching activity, is printed.
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attempt counter shared by every getMarketAppInfo call because it is static; reset to 1 after
     * success or after the final failure.
     */
    private static int num = 1;

    /**
     * Fetches the apps of one category, builds AppInfo entries and sets each one's update state
     * against the installed packages.
     */
    public static void getMarketAppInfo(final String type, final Callback callback) {
        try {
            API.getApplyByClass(type, new NetCallback() {
                @Override
                public void onSucceed(String params) {
                    try {
                        EagLog.e("应用市场的信心：：：", params);
                        JSONObject jsonObject = new JSONObject(params);
                        JSONArray appInfos = jsonObject.getJSONArray("appInfos");
                        int count = jsonObject.getInt("count");
                        ArrayList<AppInfo> list = new ArrayList<>();
                        // Loops up to the server's count, not the array length; if count exceeds
                        // the array, get throws and the catch swallows it without calling
                        // callback.
                        for (int i = 0; i < count; i++) {
                            if (appInfos != null) {
                                JSONObject jsonObj = (JSONObject) appInfos.get(i);
                                AppInfo info = new AppInfo();
                                info.setAppId(jsonObj.optInt("applyId"));
                                info.setPackageName(jsonObj.optString("packageName"));
                                info.setAppName(jsonObj.optString("apkName"));
                                info.setAppVersionName(jsonObj.optString("versionName"));
                                info.setAppVersionCode(jsonObj.optString("versionCode"));
                                // Download and logo paths arrive relative and are prefixed with
                                // the store host.
                                info.setUpdateURL("http://www.appstore.example/" + jsonObj.optString("downPath"));
                                info.setIconUrl("http://www.appstore.example/" + jsonObj.optString("logoUrl"));
                                info.setFileSize(jsonObj.optString("fileSize"));
                                int update = PackagerUtils.checkUpdate(info);
                                info.setUpdate(update);
                                list.add(info);
                            }
                        }
                        num = 1;
                        callback.onSuccess(type, list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String params) {
                    // Trace: the first failure (num 1) retries and num becomes 2, the second
                    // retries and num becomes 3, the third calls onFail, so there are three
                    // requests in all when each retry's callback arrives after this one returns.
                    if (num == 3) {
                        num = 1;
                        EagvisApplication.EagToast(EagvisApplication.getInstance().getString(R.string.timeout), Toast.LENGTH_SHORT);
                        callback.onFail();
                    } else {
                        getMarketAppInfo(type, callback);
                        num++;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
