/*
 * Shows a non-cancelable dialog listing pending app instructions, and carries them out when the
 * user presses Do. On creation, every entry whose operation is not 1 gets a server lookup. The
 * reply fills that entry's apk URL, icon URL and size, and message 400 then redraws the list.
 * Pressing Do opens the system uninstall prompt for operation-1 entries and deletes their
 * instruction on the server. Every other entry gets a notification and a download, whose progress
 * and finish callbacks post messages 200 and 300 to MyHandler. The handler updates or cancels that
 * notification. setAnyTypes, setAppIconMap and setContext must run before the view is created,
 * because initView hands the list and icon map to the adapter and notifyUser reads the context.
 */
package com.lannoro.vis.applications.eagvislauncher.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RemoteViews;

import com.lannoro.vis.applications.eagvislauncher.adapter.AppDialogAdapter;
import com.lannoro.vis.applications.eagvismarket.model.AppInfo;
import com.lannoro.vis.applications.eagvismarket.util.PackagerUtils;
import com.lannoro.vis.applications.resources.appmanagement.AppManagement;
import com.lannoro.vis.applications.resources.broadcast.NotificationBroadcastReceiver;
import com.lannoro.vis.applications.resources.utils.API;
import com.lannoro.vis.applications.resources.utils.NetCallback;
import com.lannoro.vis.applications.tizi.R;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagDevice;
import com.lannoro.vis.utils.EagLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * - summary :在Tizi里面，底部出现的可消耗的指令。
 */
public class AppDialogFragment extends DialogFragment implements View.OnClickListener {
    private View view;
    private Button next;
    private Button doing;
    private Context context;
    private RecyclerView recyclerView;
    private AppDialogAdapter appDialogAdapter;
    //各包的下载进度
    private Map<String, Integer> pro = new TreeMap<>();
    /**
     * Set to true by setContext and to false by dismiss, and read through isSHOW().
     */
    private boolean isSHOW =false;
    public boolean isSHOW() {
        return isSHOW;
    }
    //进度条的回调
    PackagerUtils.ProgressCallback callback;
    //完成下载的回调,同时也会发送广播
    PackagerUtils.DownFinshCallback finshCallback;
    /**
     * The adapter holds this same list object, and setlistBean writes into its entries by index.
     * Replacing or reordering it after onCreateView would leave the adapter on the old list, or
     * send replies to the wrong entry.
     */
    private List<AppManagement.AnyType> anyTypes =new ArrayList<>() ;
    /**
     * Handed to the adapter in initView, so it is null there unless setAppIconMap ran first.
     */
    private Map<String,Drawable> appIconMap;
    private NotificationManager notificationManager;
    /**
     * 存放Notification和包名
     */
    public Map<String, Notification> notificationMap = new TreeMap<>();
    /**
     * Maps a package name to its notification id (list index + 100), so the handler can re-post
     * and cancel that notification. Unlike notificationMap, the keys here are not trimmed.
     */
    private Map<String, Integer> notificationMapIndex = new TreeMap<>();

    public List<AppManagement.AnyType> getAnyTypes() {
        return anyTypes;
    }

    public void setAnyTypes(List<AppManagement.AnyType> anyTypes) {
        this.anyTypes = anyTypes;
    }

    public Map<String, Drawable> getAppIconMap() {
        return appIconMap;
    }

    public void setAppIconMap(Map<String, Drawable> appIconMap) {
        this.appIconMap = appIconMap;
    }

    /**
     * Overrides the fragment's own getContext to return the field set by setContext. The intent,
     * PendingIntent and builder in notifyUser therefore use that context, not the host activity.
     */
    public Context getContext(){
        return context;
    }
    /**
     * Must be called before Do is pressed, since notifyUser calls this.context.getPackageName()
     * and the API calls read the device id from it.
     */
    public void setContext(Context context) {
        this.context=context;
        isSHOW=true;

        Log.i("点击事件分类","AppDialogFragment->pkgName:"+"nextMusictttg2ccc");
    }

    /**
     * The handler is created on the UI thread before anything can send to it, so every update from
     * the callbacks and from setlistBean runs on that thread. getAppIcon then sends the info
     * requests whose replies land there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removing the title must precede setting the dialog's content, which DialogFragment does
        // after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.view_app_dialog, container);
        myHandler = new MyHandler();
        initView();
        getAppIcon();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView(){

        next=(Button)view.findViewById(R.id.btn_next);
        doing=(Button)view.findViewById(R.id.btn_do);
        Button cancel=(Button)view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(this);

        next.setOnClickListener(this);
        doing.setOnClickListener(this);
        // Neither back nor an outside touch closes the dialog, so it ends only through its three
        // buttons.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        recyclerView=(RecyclerView)view.findViewById(R.id.listview);
        LinearLayoutManager manager=new LinearLayoutManager(getActivity());
        appDialogAdapter=new AppDialogAdapter(anyTypes,getActivity(),appIconMap);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(appDialogAdapter);
        // Taken from the application object rather than the fragment's activity, so later notify
        // and cancel calls do not depend on the dialog's host.
        notificationManager = (NotificationManager) EagvisApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        callback = new PackagerUtils.ProgressCallback() {
            // Converts bytes to a whole percent and forwards it only when it exceeds the stored
            // value, so each percent is posted at most once. The package must already be in pro,
            // because the stored Integer is unboxed; notifyUser puts 0 there before starting the
            // download.
            @Override
            public void onSuccess(long size, long pro, AppInfo appInfo) {
                //将下载文件提示显示在通知栏上面
                int yuanshi = AppDialogFragment.this.pro.get(appInfo.getPackageName());
                // Example: 3,500,000 of 10,000,000 bytes gives 0.35 × 100 = 35. If the stored
                // value is 34, message 200 carries 35; if it is 35, nothing is sent.
                int percent = (int) (pro * 1.0f / size * 100);
                if (percent > yuanshi) {
                    AppDialogFragment.this.pro.put(appInfo.getPackageName(), percent);
                    Message msg = new Message();
                    msg.what = 200;
                    msg.obj = appInfo;
                    msg.arg1 = percent;
                    // Sending through a Messenger built on myHandler queues the message on the
                    // handler's looper. The notification is therefore changed on the UI thread,
                    // whatever thread runs this callback.
                    Messenger activityMessenger = new Messenger(myHandler);
                    try {
                        activityMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        finshCallback=new PackagerUtils.DownFinshCallback() {
            @Override
            public void downFish(AppInfo appInfo) {
                try {
                    Message message = new Message();
                    message.what = 300;
                    message.obj = appInfo;
                    Messenger activityMessenger1 = new Messenger(myHandler);
                    activityMessenger1.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 该方法是来获取包的路径，发送请求
     */
    private void getDownPath(String pkgName,final int i) {

        EagLog.i("getAppInfo，getDownPath" + i, pkgName);
        // Index i is captured from getAppIcon, so replies may arrive in any order and still update
        // the matching entry. A failure is only logged, and that entry keeps whatever URLs it
        // already had.
        API.getAppInfo(pkgName, new NetCallback() {
            @Override
            public void onSucceed(String s) {
                EagLog.i("getAppInfo" + i, s);

                //拿到包的下载路径
                JSONObject jsonObjAppInfo=null;
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    jsonObjAppInfo=jsonObject.getJSONObject("appInfo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply that is not JSON, or lacks an appInfo object, stops here. Nothing is
                // written and no redraw is sent.
                if (jsonObjAppInfo == null) {
                    return;
                }
                String appName=jsonObjAppInfo.optString("apkName");
                // optString yields "" for a missing key, so a missing downPath still produces the
                // bare market address as the apk URL.
                String downPath = jsonObjAppInfo.optString("downPath");
                String size = jsonObjAppInfo.optString("fileSize");
                String iconpath=jsonObjAppInfo.optString("logoUrl");
                String iconUrl="";
                if(!TextUtils.isEmpty(iconpath)){
                    // Backslashes are removed from the logo path, e.g. img\/a.png becomes
                    // img/a.png. An empty path leaves iconUrl empty.
                    iconUrl="http://www.appmarket.example/"+iconpath.replace("\\","");
                }
                setlistBean(i, size, appName, "http://www.appmarket.example/" + downPath,iconUrl);
                EagLog.i("getAppInfo_downPath", downPath);
            }

            @Override
            public void onFailure(int i, String s) {

                EagLog.i("getAppInfoonFailure", i + s);
            }
        });
    }

    /**
     * Writes the URLs and size into entry i, then posts message 400 so the adapter redraws on the
     * handler's thread. It locks the fragment, as runThread and notifyUser do.
     */
    private synchronized void setlistBean(int i, String size, String appName, String downPath, String iconUrl) {
        anyTypes.get(i).setApkUrl(downPath);
        anyTypes.get(i).setIconUrl(iconUrl);
        anyTypes.get(i).setFileSize(size);

        Messenger activityMessenger1 = new Messenger(myHandler);
        Message message = new Message();
        message.what = 400;
        try {
            activityMessenger1.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示下载通知并开始下载
     */
    private synchronized void runThread(final Context context, final String downPath, final String pkgName, final int finalI, final AppInfo info) {

            // notifyUser runs directly on the caller's thread; no thread is started here.
            notifyUser(context, downPath, pkgName, finalI,info);
    }



    @Override
    public void onClick(View v) {

        if(v.getId()==R.id.btn_next){
            dismiss();

        }else if(v.getId()==R.id.btn_do){
            doPerfrom();
        }else if(v.getId()==R.id.btn_cancel){
            //取消的操作
            API.deleteOperationInstructions(EagDevice.getUniqueID(context), "", 0, new NetCallback() {
                @Override
                public void onSucceed(String s) {
                    EagLog.i("消耗完指令了", s);
                    PackagerUtils.sendBroadcast(context);
                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
            // Closes at once, without waiting for the delete reply; the callback still uses the
            // stored context afterwards.
            dismiss();

        }
    }

    /**
     * Operation 1 uninstalls the entry; any other value downloads it using the URL, size and name
     * that getDownPath stored on the entry. The loop index becomes the notification id offset.
     */
    private void doPerfrom(){
        /**
         * 逐个判断是下载还是卸载
         */

        for(int i=0;i<anyTypes.size();i++){
            int opera=anyTypes.get(i).getOperation();
            if(opera!=1){
                EagLog.i("下载中，cc", "ccccc");
                AppInfo appInfo = new AppInfo();
                appInfo.setPackageName(anyTypes.get(i).getPackageName());
                appInfo.setFileSize(anyTypes.get(i).getFileSize());
                appInfo.setAppName(anyTypes.get(i).getAppName());
                appInfo.setUpdateURL(anyTypes.get(i).getApkUrl());
                runThread(context, anyTypes.get(i).getApkUrl(), anyTypes.get(i).getPackageName(), i, appInfo);
            }else{
                //先卸载
                Uri packageURI = Uri.fromParts("package", anyTypes.get(i).getPackageName(), null);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                startActivity(uninstallIntent);
                API.deleteOperationInstructions(EagDevice.getUniqueID(context), anyTypes.get(i).getPackageName(), 0, new NetCallback() {
                    @Override
                    public void onSucceed(String s) {
                        EagLog.i("消耗完指令了", s);
                        PackagerUtils.sendBroadcast(context);
                    }

                    @Override
                    public void onFailure(int i, String s) {

                    }
                });
            }
        }
        // The dialog closes once every entry has been dispatched, without waiting for any download
        // or uninstall to finish.
        dismiss();
    }
    private void getAppIcon(){

        // One request is sent per entry that is not an uninstall. Passing the index lets each
        // reply write back into its own entry.
        for(int i=0;i<anyTypes.size();i++){
            int opera=anyTypes.get(i).getOperation();
            if(opera!=1){
                EagLog.i("下载中，cc", "ccccc");
                getDownPath(anyTypes.get(i).getPackageName(), i);
            }
        }
    }

    /**
     * 创建下载通知并开始下载
     */
    public synchronized void notifyUser(Context context, String downPath, final String pkgName, final int index, AppInfo info) {

        // Example: index 2 gives id 102. The same number is the PendingIntent request code, so
        // each notification keeps its own delete intent.
        int notificationId = index + 100;
        // Swiping the notification away sends a notification_cancelled broadcast to
        // NotificationBroadcastReceiver, with the id in the "type" extra. FLAG_ONE_SHOT allows
        // that intent to be used only once.
        Intent intent = new Intent(getContext(), NotificationBroadcastReceiver.class);
        intent.setAction("notification_cancelled");
        intent.putExtra("type", notificationId);
        intent.putExtra("message", "message");
        PendingIntent deleteIntent = PendingIntent.getBroadcast(getContext(), notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        Notification notification = new NotificationCompat.Builder(getContext())
                .setDeleteIntent(deleteIntent)
                .build();

        notification.icon = com.lannoro.geuisdk.R.mipmap.ic_launcher;
        // Uses a custom layout that starts without values; the handler fills in the app name,
        // percent text and progress bar as message 200 arrives.
        notification.contentView = new RemoteViews(this.context.getPackageName(), R.layout.view_notify_item);
        notificationManager.notify(notificationId, notification);
        EagLog.i("包名", pkgName);
        if (notification == null) {
            EagLog.i("包名222", "出错了");
        }
        // The key is trimmed to match the trimmed lookup in the handler's progress case.
        notificationMap.put(pkgName.trim(), notification);
        notificationMapIndex.put(pkgName, notificationId);
        // pro is seeded with 0 before the download starts, because the progress callback unboxes
        // this entry on its first call.
        pro.put(pkgName, 0);
        PackagerUtils.flagMap.put(info.getUpdateURL(), 0);
        // The download runs on the application context, so it does not depend on this dialog
        // staying open.
        PackagerUtils.startDownBySelf(EagvisApplication.getInstance(), downPath, pkgName, callback, finshCallback, info);
    }
    /**
     * Created in onCreateView; every Messenger in this class wraps it, so no message can be sent
     * before the view exists.
     */
    public MyHandler myHandler;

    @Override
    public void dismiss() {
        // Cleared before super.dismiss, so isSHOW() reads false from this point on.
        isSHOW=false;
        Log.i("点击事件分类","AppDialogFragment->pkgName:"+"nextMusictttg2cccttttt");
        super.dismiss();
    }

    //监听Handler消息用于更新界面
    class MyHandler extends Handler {


        @Override
        public void handleMessage(android.os.Message msg) {


            switch (msg.what) {
                case 200:
                    AppInfo appInfo = (AppInfo) msg.obj;
                    int progress = msg.arg1;
                    Notification notification = notificationMap.get(appInfo.getPackageName().trim());
                    // Progress for a package with no stored notification is logged with the map
                    // size and then dropped.
                    if (notification == null) {
                        EagLog.i("包名1", appInfo.getPackageName().trim() + ":" + notificationMap.size());
                        return;
                    }
                    notification.contentView.setTextViewText(R.id.notify_app_name, appInfo.getAppName());
                    notification.contentView.setTextViewText(R.id.notify_updata_values_tv, progress + "%");
                    notification.contentView.setProgressBar(R.id.notify_updata_progress, 100, progress, false);
                    // The views are updated at every percent, but the notification is re-posted
                    // only below 99. For example, 98 is shown and 99 or 100 is not; message 300
                    // then cancels the notification.
                    if (progress < 99) {
                        notificationManager.notify(notificationMapIndex.get(appInfo.getPackageName()), notification);
                    }
                    EagLog.i("百分比", progress + "%" + appInfo.getPackageName());
                    break;
                case 400:

                    appDialogAdapter.notifyDataSetChanged();
                    break;
                case 300:
                    AppInfo appInfo1 = (AppInfo) msg.obj;
                    // The stored id is unboxed, so the package must have been registered by
                    // notifyUser.
                    notificationManager.cancel(notificationMapIndex.get(appInfo1.getPackageName()));
                    break;
            }
        }

    }
}
