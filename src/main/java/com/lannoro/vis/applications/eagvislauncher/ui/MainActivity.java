/*
 * Drives a dashboard-style home screen: shortcut tiles, weather, speed, music controls and a side
 * drawer, with taps routed to other apps, dialogs and system screens. onCreate registers
 * receivers, wires views through initViews, uploads the installed-app list, fetches server
 * instructions and may start the first-launch bubble tour; onResume picks between the welcome flow
 * and starting background services. Commands from connected clients arrive in receiveCallback and
 * are answered on the same channel. Media-session callbacks and player broadcasts lead to
 * loadMusicControlAdapter, which refreshes playMusicInfo for the play buttons. mHandler sequences
 * the tour and shows the server-driven app dialog.
 */
package com.lannoro.vis.applications.eagvislauncher.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.lannoro.bean.UserBean;
import com.lannoro.geuisdk.services.IntentService;
import com.lannoro.geuisdk.services.PushService;
import com.lannoro.mq.MqClient;
import com.lannoro.util.Constant;
import com.lannoro.util.UserBeanPreferences;
import com.lannoro.vis.applications.eagvislauncher.bubble.BubblePopupWindow;
import com.lannoro.vis.applications.eagvislauncher.bubble.BubblePopupWindowLoction;
import com.lannoro.vis.applications.eagvislauncher.fragment.AboutUsFragment;
import com.lannoro.vis.applications.eagvislauncher.fragment.AppDialogFragment;
import com.lannoro.vis.applications.eagvislauncher.fragment.BindDeviceFragment;
import com.lannoro.vis.applications.eagvislauncher.fragment.ConnectUserDialogFragment;
import com.lannoro.vis.applications.eagvislauncher.fragment.ExitDialogFragment;
import com.lannoro.vis.applications.eagvislauncher.fragment.ScanActivationFragment;
import com.lannoro.vis.applications.eagvislauncher.fragment.ScanConnectFragment;
import com.lannoro.vis.applications.eagvislauncher.fragment.WeChatFragment;
import com.lannoro.vis.applications.eagvislauncher.model.MusicInfo;
import com.lannoro.vis.applications.eagvislauncher.model.OwnerAppEntity;
import com.lannoro.vis.applications.eagvislauncher.service.MusicControlService;
import com.lannoro.vis.applications.eagvislauncher.util.AppTools;
import com.lannoro.vis.utils.JsonOwnUtil;
import com.lannoro.vis.applications.eagvislauncher.util.LocationInfo;
import com.lannoro.vis.applications.eagvislauncher.util.PlayMusicUtil;
import com.lannoro.vis.applications.eagvislauncher.util.UpdateApkUtils;
import com.lannoro.vis.applications.eagvislauncher.util.WeatherUtils;
import com.lannoro.vis.applications.resources.App;
import com.lannoro.vis.applications.resources.appmanagement.AppManagement;
import com.lannoro.vis.applications.resources.base.BaseFragmentActivity;
import com.lannoro.vis.applications.resources.broadcast.NotificationBroadcastReceiver;
import com.lannoro.vis.applications.resources.interfaces.FileCallBack;
import com.lannoro.vis.applications.resources.model.User;
import com.lannoro.vis.applications.resources.mq.MessageRecordActivity;
import com.lannoro.vis.applications.resources.permission.FloatWindowManager;
import com.lannoro.vis.applications.resources.service.PreloadService;
import com.lannoro.vis.applications.resources.skinfunction.skin.SkinInit;
import com.lannoro.vis.applications.resources.ui.CommunicationUtil;
import com.lannoro.vis.applications.resources.ui.MenuActivity;
import com.lannoro.vis.applications.resources.ui.WelcomeActivity;
import com.lannoro.vis.applications.resources.utils.API;
import com.lannoro.vis.applications.resources.utils.CallBack;
import com.lannoro.vis.applications.resources.utils.ConfigPreferences;
import com.lannoro.vis.applications.resources.utils.EagvisResolveInfo;
import com.lannoro.vis.applications.resources.utils.EsnFileUtils;
import com.lannoro.vis.applications.resources.utils.GetApps;
import com.lannoro.vis.applications.resources.utils.Incubate;
import com.lannoro.vis.applications.resources.utils.NetCallback;
import com.lannoro.vis.applications.resources.utils.NetWorkStateReceiver;
import com.lannoro.vis.applications.resources.utils.PackagerInfo;
import com.lannoro.vis.applications.resources.utils.PermissionUtil;
import com.lannoro.vis.applications.resources.utils.SetDeviceInfo;
import com.lannoro.vis.applications.resources.utils.SharedPreferencesHelper;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.applications.resources.utils.StatusBarReceiver;
import com.lannoro.vis.applications.resources.utils.TouchDelegateUtil;
import com.lannoro.vis.applications.single.R;
import com.lannoro.vis.applications.tizi.ui.views.MyDialog;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.car.ICommunicationGages;
import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.entity.AutoDeviceEty;
import com.lannoro.vis.entity.MessageHeaderEntity;
import com.lannoro.vis.utils.DeviceInfoPreferences;
import com.lannoro.vis.utils.EagDevice;
import com.lannoro.vis.utils.EagLog;
import com.igexin.sdk.PushManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.winfo.photoselector.PhotoSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 应用初始化界面
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnLongClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * A second pair of shortcut tiles. In onClick and onLongClick, ll_music_center uses the same
     * slot number (2) as ll_music, and ll_blue_phone the same slot (3) as ll_phone. Both copies
     * therefore launch, or reassign, the same chosen app.
     */
    private RelativeLayout ll_music_center;
    private LinearLayout ll_blue_phone;
    /**
     * Bound to R.id.skin_page_left. A click starts slot 1, the same as ll_map, but no long-click
     * listener is attached, so this tile cannot reassign the app.
     */
    private LinearLayout skin0_page_left;
    /**
     * Despite its name, this is bound to R.id.content_container. onGlobalLayout reads its
     * on-screen position to decide whether to hide the in-app status icons.
     */
    private RelativeLayout statusBar;
    private LinearLayout mapLLayout, phoneLLayout, musicLLayout, radioLLayout, skinLLayout;
    /**
     * Public so other code can reach it. SpeedReceiver writes the broadcast speed text here with a
     * "km/h" suffix.
     */
    public TextView speedTv;
    private DrawerLayout drawerLayout;
    /**
     * avatarIV opens and closes the drawer. avatar1IV (below) shows the device image: a click
     * opens the connected-user dialog and a long press starts the photo picker.
     */
    private ImageView avatarIV, bluetoothIV, wifiIV, signIV, apIV;
    private RoundedImageView avatar1IV;
    private LinearLayout recordLLayout, boundLLayout, weChatLLayout, scanConnectLLayout, aboutUsLLayout, exitAppLLayout;
    private LinearLayout leftDrawerView;
    private TextView timeTV;
    public TextView userNameTV;
    private LinearLayout menuIV;
    private LinearLayout otherIV;
    private ImageView fileIV;
    private ImageView shopIV;
    private ImageView settingIV;
    /**
     * Static, so it is shared by every instance of this activity. isFastDoubleClick compares
     * against it to block a second press within 1000 ms.
     */
    private static long lastClickTime;
    /**
     * Component of MusicControlService. It is handed to MediaSessionManager for listing sessions
     * and for the session-change listener, and it is shared with PlayMusicUtil.
     */
    private ComponentName mNotifyReceiveService;
    LayoutInflater inflater;
    /**
     * leftTopWindow, rightTopWindow, rightBottomWindow and leftBottomWindow each host one step of
     * the first-launch tour driven by mHandler messages 300, 400, 200 and 100.
     */
    private BubblePopupWindow leftTopWindow;
    /**
     * Time of the last back press in non-desktop mode. It starts at 0, so the first press is
     * always far outside the 2000 ms exit window and only shows the toast.
     */
    private long firstPressedTime;
    private BubblePopupWindow rightTopWindow;
    private BubblePopupWindow rightBottomWindow;
    private BubblePopupWindow leftBottomWindow;
    private BubblePopupWindow centerWindow;
    /**
     * Created in initViews with the weather views and weatherInfoBack. setLoctionPop reads its
     * address, latitude and longitude, and returns without showing anything while it is null.
     */
    private LocationInfo locationInfo;
    private BubblePopupWindowLoction loctionPop;
    private TextView temperature;
    private ImageView weatherImg;
    private TextView weatherType,weatherCity;
    private ImageView play, playNext, playPrevious;
    private ImageView locatonIV;
    /**
     * imageResourceId and the three strings below cache the last values reported through
     * weatherInfoBack. onRestart re-applies them. Before the first report the strings are null and
     * the id is 0.
     */
    private int imageResourceId;
    private String cityNameStr;
    private String temperatureStr;
    private String weatherTypeStr;
    private WeatherUtils.WeatherInfoBack weatherInfoBack;
    /**
     * Assigned in onCreate before initViews runs. initViews ends with setText, and loadLabel uses
     * this field to read the label of a resolved app.
     */
    private PackageManager packageManager;

    /**
     * The superclass writes its state into a throwaway Bundle, so outState stays empty. Nothing,
     * including fragment state, is carried into a recreated activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(new Bundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_skin0);
        // The whole setup runs inside one try. An exception at any step skips every later step,
        // such as receiver registration or the device-info load, and is only printed.
        try {
            getApps.init(this);
            //获取uuid
            uniqueIdentifier = EagDevice.getUniqueID(EagvisApplication.getInstance());
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.BOOT_COMPLETED");
            registerReceiver(new BootBroadcastReceiver(), filter);
            // While this activity is in front, the hardware volume keys adjust the media stream
            // instead of the ringer.
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            IntentFilter filter1 = new IntentFilter();
            // Custom actions handled by NotificationBroadcastReceiver.
            filter1.addAction("notification_cancelled");
            filter1.addAction("notification_clicked");
            registerReceiver(new NotificationBroadcastReceiver(), filter1);
            // The bubble windows are built on the application context rather than on this
            // activity.
            leftTopWindow = new BubblePopupWindow(App.getInstance());
            rightTopWindow = new BubblePopupWindow(App.getInstance());
            leftBottomWindow = new BubblePopupWindow(App.getInstance());
            rightBottomWindow = new BubblePopupWindow(App.getInstance());
            centerWindow = new BubblePopupWindow(App.getInstance());
            loctionPop = new BubblePopupWindowLoction(App.getInstance());

            inflater = LayoutInflater.from(this);
            // The "FirstLaunch" key controls only the bubble tour; onResume reads a different key,
            // "launch". Message 100 starts the chain 100→200→300→400 in mHandler. The flag is
            // cleared only from the last bubble's button, so a tour that is abandoned midway
            // starts again the next time the activity is created.
            boolean firstLaunch = ConfigPreferences.getInstance(this).getFirstLaunch("FirstLaunch");
            if (firstLaunch) {
                mHandler.sendEmptyMessageDelayed(100, 1000);
            }
            packageManager = getPackageManager();
            initViews();
            // Runs after initViews because both its result (message 500) and the network listener
            // registered next use callDialogFragment, which initViews creates.
            getOperationInstructions();
            //注册网络状态监听
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    netWorkStateReceiver = new NetWorkStateReceiver();
                    netWorkStateReceiver.setNetChangeListener(netChangeListener);
                    registerReceiver(netWorkStateReceiver, filter);
                }
            });
            updateApp();
            // Scans installed apps synchronously on this thread and fills the static appIconMap.
            // Only the upload is moved to a background thread.
            getAppInfo(packageManager);
            activation();
            //通讯 注册命令接收器
            communicationUtil.initCommunicationGates("com.lannoro.vis.applications.eagvislauncher.action", "android.intent.category.DEFAULT", receiveCallback);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PushManager.getInstance().initialize(EagvisApplication.getInstance(), PushService.class);
                    PushManager.getInstance().registerPushIntentService(EagvisApplication.getInstance(), IntentService.class);
                    try {
                        Map musicsMap = SpUtil.getMap(EagvisApplication.getInstance(), "musicsMap");
                        if (musicsMap != null) {
                            Iterator it = musicsMap.entrySet().iterator();
                            while (it.hasNext()) {
                                String key = (String) ((Map.Entry) it.next()).getKey();
                                if (!key.contains("127.0.0.1")) {
                                    it.remove();
                                    musicsMap.remove(key);
                                }
                            }
                            SpUtil.putMap(EagvisApplication.getInstance(), "musicsMap", musicsMap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Passes false so only the drawer header is refreshed and no message-queue
            // registration is attempted.
            loadDeviceInfo(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks SetDeviceInfo to refresh the device record. On success it reads the stored vehicle
     * device; if that has an id, it updates the drawer name and avatar through sendRefreshMessage.
     * With isRegisterMQ true it also registers the stored user with MqClient, and any failure
     * there is only printed. Every caller in this class passes false.
     */
    public void loadDeviceInfo(final boolean isRegisterMQ) {
        SetDeviceInfo.setDeviceInfo(new CallBack() {
            @Override
            public void onSucceed() {
                final AutoDeviceEty vehicleDevices = DeviceInfoPreferences.getInstance(App.getInstance()).getVehicleDevices();
                // A device without an id leaves the header untouched, keeping whatever name and
                // image it showed before.
                if (vehicleDevices.getId() != null) {
                    sendRefreshMessage(new RefreshUi() {
                        @Override
                        public void refresh() {
                            String alias = vehicleDevices.getAlias();
                            // A non-empty setting name overrides the alias. With alias "Car A" and
                            // setting name "Front", the header shows "Front"; with an empty
                            // setting name it shows "Car A".
                            if (StringUtils.isNotEmpty(vehicleDevices.getSettingName())) {
                                alias = vehicleDevices.getSettingName();
                            }
                            userNameTV.setText(alias);
                            if (StringUtils.isNotEmpty(vehicleDevices.getImageUrl())) {
                                Glide.with(App.getInstance())
                                        .load(vehicleDevices.getImageUrl())
                                        .signature(new ObjectKey(System.currentTimeMillis()))
                                        .into(avatar1IV);
                            }
                        }
                    });
                }
                if (isRegisterMQ) {
                    try {
                        UserBean userBean = UserBeanPreferences.getInstance(App.getInstance()).getUserBean();
                        MqClient.getInstance().register(App.getInstance(), Constant.Platform.AUTO, userBean, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission checks, the floating-window request and the notification-access check run
        // on every resume, before the launch flags are examined.
        PermissionUtil.checkSelfPermission(this);
        FloatWindowManager.getInstance().applyOrShowFloatWindow(this, null);
        uniqueIdentifier = EagDevice.getUniqueID(EagvisApplication.getInstance());
        PlayMusicUtil.checkNotificationPermission(this);
        // While the "launch" flag is set, resume either clears the "use" flag and closes, or opens
        // WelcomeActivity. In both cases no services start. Since "use" is reset to false, the
        // resume after that opens the welcome screen instead of closing again.
        boolean firstLaunch = ConfigPreferences.getInstance(this).getFirstLaunch("launch");
        boolean notUse = ConfigPreferences.getInstance(this).getNotUse("use");
        if (firstLaunch) {
            if (notUse) {
                ConfigPreferences.getInstance(this).saveNotUse("use", false);
                finish();
            } else {
                Intent intent = new Intent(this, WelcomeActivity.class);
                startActivity(intent);
            }
        } else {
            // Services start on every resume once the launch flag is false. onDestroy stops them
            // with a matching Incubate call.
            Incubate im = new Incubate();
            im.startEagvisService(this, false, true);
            PushManager.getInstance().initialize(getApplicationContext(), PushService.class);
            // A new Timer is created on each resume. After 2000 ms, on the timer's own thread, the
            // code broadcasts an "open_ap" request if the SWITCH_AP preference is true.
            Timer timerPush = new Timer();
            timerPush.schedule(new TimerTask() {
                @Override
                public void run() {
                    boolean SWITCH_AP = SpUtil.getBoolean(EagvisApplication.getInstance(), "SWITCH_AP", false);
                    if (SWITCH_AP) {
                        Intent changeApIntent1 = new Intent();
                        changeApIntent1.setAction("com.eaxin.terminal.apcontroller.SETTING_AP");
                        changeApIntent1.putExtra("data", "open_ap");
                        MainActivity.this.sendBroadcast(changeApIntent1);
                    }
                }
            }, 2000);
            // Brings the play button image back in line with PlayMusicUtil.isPlay, which
            // loadMusicControlAdapter may have changed while the activity was paused.
            setPlayImgSkin();
        }
    }

    //通讯接收回调
    private ICommunicationGages receiveCallback = new ICommunicationGages() {
        @Override
        public void onReceiveCommand(String clientIp, MessageHeaderEntity headerEntity) {
            EagLog.e("Eagvis", "车机端接收手机端的命令: " + headerEntity.getCommandText());
            if (TextUtils.isEmpty(headerEntity.getCommandText())) return;
            String data = headerEntity.getMessageBody();
            switch (headerEntity.getCommandText()) {
                //获取当前uuid
                case "get_client_uniqueidentifier":
                    // Replies with the static uniqueIdentifier as the message body. It is "" if
                    // onCreate has not yet set it.
                    communicationUtil.sendJsonCommand(clientIp, headerEntity.getCommandText(), EagvisEnum.ExecutorType.ACTIVITY, "com.lannoro.vis.applications.eagvislauncher.action", uniqueIdentifier, receiveCallback);
                    break;
                //远程删除apk
                case "get_client_app_uninstall":
                    // The body is treated as a package name. For example, "com.example.app"
                    // becomes the URI "package:com.example.app", and ACTION_DELETE opens the
                    // system uninstall confirmation for it. An empty body does nothing.
                    if (!"".equals(data)) {
                        Uri packageURI = Uri.fromParts("package", data, null);
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                        startActivity(uninstallIntent);
                    }
                    break;
                // The reply is a two-element JSON array: the push client id, then an array of
                // {packageName, name} objects. For example:
                // ["cid123",[{"packageName":"a.b","name":"B"}]]. If a JSONException interrupts the
                // loop, whatever was built so far is still sent.
                case "get_client_app_all":
                    JSONArray appListArray = new JSONArray();
                    JSONArray array = new JSONArray();
                    try {
                        List<ResolveInfo> allApp = PackagerInfo.getAllApp(MainActivity.this, getPackageName());
                        for (ResolveInfo info : allApp) {
                            String pkgName = info.activityInfo.packageName;
                            String appName = (String) info.loadLabel(getPackageManager());
                            JSONObject object = new JSONObject();
                            object.put("packageName", pkgName);
                            object.put("name", appName);
                            array.put(object);
                        }
                        appListArray.put(PushManager.getInstance().getClientid(EagvisApplication.getInstance()));
                        appListArray.put(array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    communicationUtil.sendJsonCommand(clientIp, headerEntity.getCommandText(), EagvisEnum.ExecutorType.ACTIVITY, "com.lannoro.vis.applications.eagvislauncher.action", appListArray.toString(), receiveCallback);
                    break;
            }
        }

        // Stream data, connection changes and progress reports are accepted but have no effect
        // here.
        @Override
        public void onReceiveStream(String s, MessageHeaderEntity messageHeaderEntity, int i, byte[] bytes) {
        }

        @Override
        public void onServiceConnected() {
        }

        @Override
        public void onServiceDisconnected() {
        }

        @Override
        public void requestProgress(EagvisEnum.RequestProgress requestProgress, String s) {
        }
    };

    /**
     * Reads the stored "driver" value once per connected user and splits it on "@" into a uuid
     * part and a brand part. For example, "abc@X" gives "abc" and "X". Nothing happens when the
     * user list is empty.
     */
    public void initValues() {
        ArrayList<User> users = communicationUtil.getUsers();
        if (!users.isEmpty()) {
            for (User user : users) {
                String driver = SpUtil.getString(EagvisApplication.getInstance(), "driver");
                if (driver != null && !"".equals(driver)) {
                    String uuid = driver.split("@")[0];
                    String deviceBrand = driver.split("@")[1];
                    user.getIPadress().equals(uuid);
                }
            }
        }
    }

    /**
     * Two independent if-chains run for each click. The first handles the drawer, dialogs and
     * external screens. The second handles the shortcut slots, and each slot's success callback
     * re-runs setText so the tile labels match the app just used.
     */
    @Override
    public void onClick(View v) {
        // Opening the drawer also runs initValues. The device info is reloaded whether the drawer
        // opens or closes.
        if (v.getId() == R.id.iv_avatar) {
            if (drawerLayout.isDrawerOpen(leftDrawerView)) {
                drawerLayout.closeDrawer(leftDrawerView, true);
            } else {
                drawerLayout.openDrawer(leftDrawerView, true);
                initValues();
            }
            loadDeviceInfo(false);
        } else if (v.getId() == R.id.ll_skin) {
            Intent intent = new Intent(this, SkinActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.ic_loction) {
            setLoctionPop();
        } else if (v.getId() == R.id.ll_record) {
            Intent intent = new Intent(this, MessageRecordActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.ll_bound) {
            showBoundDialog();
        } else if (v.getId() == R.id.ll_wechat) {
            showWeChatDialog();
        } else if (v.getId() == R.id.ll_scan_connect) {
            // Shows the scan-connect dialog and, right after, starts WelcomeActivity in another
            // package with flagActivity=PhoneConnect.
            showScanConnectDialog();
            Intent phoneConnectIntent = new Intent();
            ComponentName componentName1 = EagvisApplication.getInstance().convertComponetName(
                    "com.lannoro.vis.applications.eagviscourse",
                    "com.lannoro.vis.applications.resources.ui.WelcomeActivity");
            phoneConnectIntent.putExtra("flagActivity", "PhoneConnect");
            phoneConnectIntent.setComponent(componentName1);
            startActivity(phoneConnectIntent);
        } else if (v.getId() == R.id.ll_about_us_about) {
            showAboutUsDialog();
        } else if (v.getId() == R.id.ll_exit_app) {
            ExitDialogFragment exitDialogFragment = new ExitDialogFragment();
            exitDialogFragment.show(getSupportFragmentManager(), "ExitDialog");
        } else if (v.getId() == R.id.user_avatar) {
            showUserDialog();
        } else if (v.getId() == R.id.iv_shop) {
            Intent intent = new Intent();
            ComponentName componentName = EagvisApplication.getInstance().convertComponetName(
                    "com.lannoro.vis.applications.eagvismarket",
                    "com.lannoro.vis.applications.eagvismarket.ui.ShopActivity");
            // The activity is started from the application context, and Android requires
            // FLAG_ACTIVITY_NEW_TASK when starting from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(componentName);
            EagvisApplication.getInstance().startActivity(intent);
        } else if (v.getId() == R.id.ll_menu) {
            Intent intent = new Intent(this, MenuActivity.class);
            intent.putExtra("chooseApp", false);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_file) {
            Intent intent = new Intent();
            ComponentName componentName = EagvisApplication.getInstance().convertComponetName(
                    "com.lannoro.vis.applications.eagvisresmanager",
                    "com.lannoro.vis.applications.eagvisresmanager.ui.FileActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(componentName);
            EagvisApplication.getInstance().startActivity(intent);
        } else if (v.getId() == R.id.ll_other) {
            // Targets the system chooser for HOME intents, which lets the user pick the default
            // home app. The try catches a launch failure on systems where that class cannot be
            // started.
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setClassName("android", "com.android.internal.app.ResolverActivity");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.music_next_img) {
            // The three music buttons pass playMusicInfo, which stays null until
            // loadMusicControlAdapter has found an active media session.
            PlayMusicUtil.nextMusic(MainActivity.this, playMusicInfo, play);
        } else if (v.getId() == R.id.music_play_img) {
            PlayMusicUtil.playOrPause(MainActivity.this, playMusicInfo, play);
        } else if (v.getId() == R.id.music_pre_img) {
            PlayMusicUtil.previousMusic(MainActivity.this, playMusicInfo, play);
        }
        // Slot numbers follow loadLabel and setText: 1 is navigation, 2 is music, 3 is phone and 5
        // is setting. The radio tile uses 4.
        if (v.getId() == R.id.ll_map) {
            CallBack callBack = new CallBack() {
                @Override
                public void onSucceed() {
                    setText();
                }
            };
            getApps.startApp(1, callBack);
        } else if (v.getId() == R.id.skin_page_left) {
            CallBack callBack = new CallBack() {
                @Override
                public void onSucceed() {
                    setText();
                }
            };
            getApps.startApp(1, callBack);
        } else if (v.getId() == R.id.ll_blue_phone) {
            CallBack callBack = new CallBack() {
                @Override
                public void onSucceed() {
                    setText();
                }
            };
            getApps.startApp(3, callBack);
        } else if (v.getId() == R.id.ll_music_center) {
            CallBack callBack = new CallBack() {
                @Override
                public void onSucceed() {
                    setText();
                }
            };
            getApps.startApp(2, callBack);
        } else if (v.getId() == R.id.ll_phone) {
            CallBack callBack = new CallBack() {
                @Override
                public void onSucceed() {
                    setText();
                }
            };
            getApps.startApp(3, callBack);
        } else if (v.getId() == R.id.ll_music) {
            CallBack callBack = new CallBack() {
                @Override
                public void onSucceed() {
                    setText();
                }
            };
            getApps.startApp(2, callBack);
        } else if (v.getId() == R.id.ll_radio) {
            CallBack callBack = new CallBack() {
                @Override
                public void onSucceed() {
                    setText();
                }
            };
            getApps.startApp(4, callBack);
        } else if (v.getId() == R.id.iv_setting) {
            CallBack callBack = new CallBack() {
                @Override
                public void onSucceed() {
                    setText();
                }
            };
            getApps.startApp(5, callBack);
        }
    }

    /**
     * Opens MyDialog with this activity as its context.
     */
    public void showPop() {
        new MyDialog(MainActivity.this, true, 1, null).show();
    }

    /**
     * Long-press counterpart of the slot tiles, using the same slot numbers as onClick.
     * chooseDialog lets the user pick an app for the slot, and setText then shows its label.
     * Returning true consumes the long press, so no click follows. skin_page_left has no
     * long-click listener, so it is not handled here.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.ll_map) {
            CallBack callBack = new CallBack() {
                @Override
                public void onSucceed() {
                    setText();
                }
            };
            getApps.chooseDialog(1, callBack);
        } else if (view.getId() == R.id.ll_blue_phone) {
            CallBack callBack = new CallBack() {
                @Override
                public void onSucceed() {
                    setText();
                }
            };
            getApps.chooseDialog(3, callBack);
        } else if (view.getId() == R.id.ll_music_center) {
            CallBack callBack = new CallBack() {
                @Override
                public void onSucceed() {
                    setText();
                }
            };
            getApps.chooseDialog(2, callBack);
        } else if (view.getId() == R.id.ll_phone) {
            CallBack callBack = new CallBack() {
                @Override
                public void onSucceed() {
                    setText();
                }
            };
            getApps.chooseDialog(3, callBack);
        } else if (view.getId() == R.id.ll_music) {
            CallBack callBack = new CallBack() {
                @Override
                public void onSucceed() {
                    setText();
                }
            };
            getApps.chooseDialog(2, callBack);
        } else if (view.getId() == R.id.ll_radio) {
            CallBack callBack = new CallBack() {
                @Override
                public void onSucceed() {
                    setText();
                }
            };
            getApps.chooseDialog(4, callBack);
        } else if (view.getId() == R.id.iv_setting) {
            CallBack callBack = new CallBack() {
                @Override
                public void onSucceed() {
                    setText();
                }
            };
            getApps.chooseDialog(5, callBack);
        }
        return true;
    }

    /**
     * Called on every layout pass of the view tree. When content_container starts below the top of
     * the screen (for example, at y=24 because a system bar sits above it), the in-app Bluetooth,
     * Wi-Fi, signal, time and AP icons are hidden. Nothing here shows them again.
     */
    @Override
    public void onGlobalLayout() {
        int[] location = new int[2];
        statusBar.getLocationOnScreen(location);
        if (location[1] > 0) {
            bluetoothIV.setVisibility(View.GONE);
            wifiIV.setVisibility(View.GONE);
            signIV.setVisibility(View.GONE);
            timeTV.setVisibility(View.GONE);
            apIV.setVisibility(View.GONE);
        }
    }

    /**
     * Re-applies the cached weather values when the activity comes back from being stopped. Before
     * the first weather report this sets null text and image resource 0.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        temperature.setText(temperatureStr);
        weatherType.setText(weatherTypeStr);
        weatherCity.setText(cityNameStr);
        weatherImg.setImageResource(imageResourceId);
    }

    /**
     * Binds every view and listener. callDialogFragment is created first because the network
     * listener and message 500 use it. setPlayMusic runs before the weather and drawer views and
     * registers the media listeners. setText runs last, once the label views and packageManager
     * are available.
     */
    private void initViews() {
        callDialogFragment = new AppDialogFragment();
        setPlayMusic();
        speedTv = (TextView) findViewById(R.id.speed);
        temperature = (TextView) findViewById(R.id.temperature);
        weatherImg = (ImageView) findViewById(R.id.weather_img);
        weatherType = (TextView) findViewById(R.id.weather_type);
        weatherCity = (TextView) findViewById(R.id.weather_city);
        locatonIV = (ImageView) findViewById(R.id.ic_loction);
        skin0_page_left = (LinearLayout) findViewById(R.id.skin_page_left);
        ll_blue_phone = (LinearLayout) findViewById(R.id.ll_blue_phone);
        ll_music_center = (RelativeLayout) findViewById(R.id.ll_music_center);
        locatonIV.setOnClickListener(this);
        skin0_page_left.setOnClickListener(this);
        ll_blue_phone.setOnClickListener(this);
        ll_blue_phone.setOnLongClickListener(this);
        ll_music_center.setOnClickListener(this);
        ll_music_center.setOnLongClickListener(this);
        // Registers speedReceiver; onDestroy unregisters it.
        setSpeedReceiver();

        // LocationInfo reports the weather through this callback. The values are cached only for
        // onRestart, because LocationInfo is also given the weather views directly.
        weatherInfoBack = new WeatherUtils.WeatherInfoBack() {
            @Override
            public void setWeatherInfo(String cityName, String temperature, String weatherType, int imageResourceId) {
                MainActivity.this.cityNameStr = cityName;
                MainActivity.this.temperatureStr = temperature;
                MainActivity.this.weatherTypeStr = weatherType;
                MainActivity.this.imageResourceId = imageResourceId;
            }
        };
        locationInfo = new LocationInfo(this, temperature, weatherImg, weatherType, weatherCity, weatherInfoBack);
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_na);
        avatarIV = (ImageView) findViewById(R.id.iv_avatar);
        avatarIV.setOnClickListener(this);
        // Enlarges the avatar's touch area by 50 on each side, so taps just outside the icon still
        // toggle the drawer.
        TouchDelegateUtil.expandViewTouchDelegate(avatarIV, 50, 50, 50, 50);
        leftDrawerView = (LinearLayout) findViewById(R.id.left_drawer_menu);
        avatar1IV = (RoundedImageView) findViewById(R.id.user_avatar);
        avatar1IV.setOnClickListener(this);
        recordLLayout = (LinearLayout) findViewById(R.id.ll_record);
        boundLLayout = (LinearLayout) findViewById(R.id.ll_bound);
        weChatLLayout = (LinearLayout) findViewById(R.id.ll_wechat);
        scanConnectLLayout = (LinearLayout) findViewById(R.id.ll_scan_connect);
        aboutUsLLayout = (LinearLayout) findViewById(R.id.ll_about_us_about);
        exitAppLLayout = (LinearLayout) findViewById(R.id.ll_exit_app);
        recordLLayout.setOnClickListener(this);
        boundLLayout.setOnClickListener(this);
        weChatLLayout.setOnClickListener(this);
        scanConnectLLayout.setOnClickListener(this);
        aboutUsLLayout.setOnClickListener(this);
        exitAppLLayout.setOnClickListener(this);
        userNameTV = (TextView) findViewById(R.id.tv_user_name);
        mapLLayout = (LinearLayout) findViewById(R.id.ll_map);
        mapLLayout.setOnClickListener(this);
        mapLLayout.setOnLongClickListener(this);
        phoneLLayout = (LinearLayout) findViewById(R.id.ll_phone);
        phoneLLayout.setOnClickListener(this);
        phoneLLayout.setOnLongClickListener(this);
        musicLLayout = (LinearLayout) findViewById(R.id.ll_music);
        musicLLayout.setOnClickListener(this);
        musicLLayout.setOnLongClickListener(this);
        radioLLayout = (LinearLayout) findViewById(R.id.ll_radio);
        radioLLayout.setOnClickListener(this);
        radioLLayout.setOnLongClickListener(this);
        skinLLayout = (LinearLayout) findViewById(R.id.ll_skin);
        skinLLayout.setOnClickListener(this);
        statusBar = (RelativeLayout) findViewById(R.id.content_container);
        // This activity stays registered as a global layout listener for its whole life, so
        // onGlobalLayout runs after every layout pass.
        statusBar.getViewTreeObserver().addOnGlobalLayoutListener(this);
        bluetoothIV = (ImageView) findViewById(R.id.iv_main_bluetooth);
        wifiIV = (ImageView) findViewById(R.id.iv_main_wifi);
        signIV = (ImageView) findViewById(R.id.iv_main_sign);
        timeTV = (TextView) findViewById(R.id.tv_main_time);
        apIV = (ImageView) findViewById(R.id.iv_main_ap);
        // The receiver is initialized here and released in onDestroy.
        mStatusBarReceiver = new StatusBarReceiver(this, statusBar);
        mStatusBarReceiver.init();
        shopIV = (ImageView) findViewById(R.id.iv_shop);
        shopIV.setOnClickListener(this);
        settingIV = (ImageView) findViewById(R.id.iv_setting);
        settingIV.setOnClickListener(this);
        settingIV.setOnLongClickListener(this);
        menuIV = (LinearLayout) findViewById(R.id.ll_menu);
        menuIV.setOnClickListener(this);
        fileIV = (ImageView) findViewById(R.id.iv_file);
        fileIV.setOnClickListener(this);
        otherIV = (LinearLayout) findViewById(R.id.ll_other);
        otherIV.setOnClickListener(this);
        setText();
        // Starts a single-image, cropping photo picker with request code 100; the result is
        // handled in onActivityResult. Returning false leaves the long press unconsumed, so the
        // avatar's click handler (the user dialog) can still run when the finger lifts.
        avatar1IV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PhotoSelector
                        .builder()
                        .setSingle(true)
                        .setCrop(true)
                        .setCropMode(1)
                        .setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.colorGray_323232))
                        .setToolBarColor(ContextCompat.getColor(MainActivity.this, R.color.colorGray_323232))
                        .setBottomBarColor(ContextCompat.getColor(MainActivity.this, R.color.colorGray_323232))
                        .setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.colorGray_323232))
                        .start(MainActivity.this, 100);
                return false;
            }
        });
    }

    /**
     * Handles only request 100 with RESULT_OK. It resolves the cropped image to a file path and
     * uploads it. On success it sends the returned URL to the server as the device image and, on
     * the UI path, shows it and saves it into the stored vehicle device. Upload or update failures
     * produce no visible result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Uri uri = PhotoSelector.getCropImageUri(data);
            if (uri == null) {
                return;
            }
            String path = EsnFileUtils.getPath(this, uri);
            File imgFile = new File(path);
            // The device id is read before the upload starts, so both the server update and the
            // locally saved record use the same id.
            final String deviceId = EagDevice.getUniqueID(App.getInstance());
            API.uploadDeviceImg(imgFile, new FileCallBack() {
                @Override
                public void onSuccess(final String info) {
                    API.updateDeviceImgAlias(deviceId, "", info, new NetCallback() {
                        @Override
                        public void onSucceed(String params) {

                        }
                        @Override
                        public void onFailure(int errorCode, String params) {

                        }
                    });
                    sendRefreshMessage(new RefreshUi() {
                        @Override
                        public void refresh() {
                            // An empty or null URL skips both the image refresh and the local
                            // save.
                            if (!"".equals(info) && info != null) {
                                Glide.with(App.getInstance())
                                        .load(info)
                                        .signature(new ObjectKey(System.currentTimeMillis()))
                                        .into(avatar1IV);
                                AutoDeviceEty vehicleDevices = DeviceInfoPreferences.getInstance(App.getInstance()).getVehicleDevices();
                                vehicleDevices.setId(deviceId);
                                vehicleDevices.setImageUrl(info);
                                DeviceInfoPreferences.getInstance(App.getInstance()).saveVehicleDevices(vehicleDevices);
                            }
                        }
                    });
                }
                @Override
                public void onProgress(int progress) {
                }
                @Override
                public void onFailure(ClientException clientException) {
                }
            });
        }
    }

    private void showBoundDialog() {
        BindDeviceFragment bindDeviceFragment = new BindDeviceFragment();
        bindDeviceFragment.show(getSupportFragmentManager(), "boundFragment");
    }

    private void showWeChatDialog() {
        WeChatFragment weChatFragment = new WeChatFragment();
        weChatFragment.show(getSupportFragmentManager(), "weChatFragment");
    }

    private void showScanConnectDialog() {
        ScanConnectFragment scanConnectFragment = new ScanConnectFragment();
        scanConnectFragment.show(getSupportFragmentManager(), "scanConnectFragment");
    }

    private void showScanActivationDialog() {
        ScanActivationFragment scanActivationFragment = new ScanActivationFragment();
        scanActivationFragment.show(getSupportFragmentManager(), "scanActivationFragment");
    }

    private void showAboutUsDialog() {
        AboutUsFragment aboutUsFragment = new AboutUsFragment();
        aboutUsFragment.show(getSupportFragmentManager(), "aboutUsFragment");
    }

    /**
     * Passes the current connected-user list from communicationUtil into the dialog.
     */
    private void showUserDialog() {
        ArrayList<User> users = communicationUtil.getUsers();
        ConnectUserDialogFragment connectUserDialogFragment = new ConnectUserDialogFragment(users);
        connectUserDialogFragment.show(getSupportFragmentManager(), "EditNameDialog");
    }

    /**
     * Each label shows the app currently chosen for a slot. tv_default_music shows slot 2,
     * tv_default_nav slot 1 and tv_default_phone slot 3, regardless of the local variable names.
     */
    private void setText() {
        TextView tv_map = (TextView) findViewById(R.id.tv_default_music);
        tv_map.setText(loadLabel(2));
        TextView tv_nav = (TextView) findViewById(R.id.tv_default_nav);
        tv_nav.setText(loadLabel(1));
        TextView tv_phone = (TextView) findViewById(R.id.tv_default_phone);
        tv_phone.setText(loadLabel(3));
    }

    /**
     * Builds a slot label from the "eagvis_<flag>" preference. If the stored app resolves, its
     * label is used. Otherwise the text before the first comma is used, but flags 3, 2 and 5 fall
     * back to fixed telephone, music and setting strings. For example, flag 1 with "Maps,xyz" and
     * no resolvable app gives "Maps". An empty result becomes no_changed.
     */
    private String loadLabel(int flag) {
        SharedPreferencesHelper instance = SharedPreferencesHelper.getInstance(this);
        EagvisResolveInfo info = new EagvisResolveInfo();
        info.setResolveInfo(PackagerInfo.queryApp(this, instance.get("eagvis_" + flag)));
        String s = getString(R.string.no_changed);
        if (info.getResolveInfo() == null) {
            String s1 = instance.get("eagvis_" + flag);
            if (!"".equals(s1)) {
                s = s1.split(",")[0];
            }
            if (flag == 3) {
                s = getString(R.string.telephone);
            } else if (flag == 2) {
                s = getString(R.string.music);
            } else if (flag == 5) {
                s = getString(R.string.setting);
            }
        } else {
            s = info.getResolveInfo().loadLabel(packageManager) + "";
        }
        if (TextUtils.isEmpty(s)) {
            s = getString(R.string.no_changed);
        }
        return s;
    }

    /**
     * Returns true when less than 1000 ms has passed since the last accepted press. Example: an
     * accepted press at 5000 sets the marker; a press at 5600 gives 600 and is blocked, with the
     * marker left at 5000; a press at 6100 gives 1100, is accepted and moves the marker. A
     * difference of 0 counts as accepted. Back presses and touch-downs share the marker.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }

    /**
     * In desktop mode, a back press within 1000 ms of the last accepted press is ignored.
     * Otherwise, two presses within 2000 ms exit. The first press only shows the "again to exit"
     * toast and records its time.
     */
    @Override
    public void onBackPressed() {
        if (EagvisApplication.getInstance().getVersionType().equals("desktop")) {//桌面版以代码强行处理双击
            if (isFastDoubleClick()) {
                return;
            }
            super.onBackPressed();
        } else {
            if (System.currentTimeMillis() - firstPressedTime < 2000) {
                super.onBackPressed();
            } else {
                EagvisApplication.EagToast(getString(R.string.again_exit), Toast.LENGTH_SHORT);
                firstPressedTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // In desktop mode, key-up events for back and home are consumed so they have no effect.
        // Other keys are passed on.
        if (EagvisApplication.getInstance().getVersionType().equals("desktop")) {//桌面版拦截返回键和Home键
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_HOME) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // In desktop mode, an ACTION_DOWN within 1000 ms of the last accepted press is swallowed
        // before any view sees it. Other actions always pass through.
        if (EagvisApplication.getInstance().getVersionType().equals("desktop")) {//桌面版以代码强行处理双击
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isFastDoubleClick()) {
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Created in initViews; set back to null after release so a second release cannot happen.
     */
    private StatusBarReceiver mStatusBarReceiver = null;

    /**
     * Tears down what onCreate and initViews registered: the status bar receiver, the media
     * listeners and receivers, the speed receiver, the getApps service binding and the started
     * services. It then clears the dialog's notification map and cancels every notification this
     * app has posted.
     */
    @Override
    protected void onDestroy() {
        if (mStatusBarReceiver != null) {
            mStatusBarReceiver.release();
            mStatusBarReceiver = null;
        }
        unRegisterListener();
        unregisterReceiver(speedReceiver);
        getApps.unbindService();
        Incubate im = new Incubate();
        im.stopEagvisService(this, false);
        if (callDialogFragment != null) {
            callDialogFragment.notificationMap.clear();
        }
        NotificationManager manager = (NotificationManager) EagvisApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        super.onDestroy();
    }

    /**
     * 启动预加载服务
     */
    private void activation() {
        // Starts PreloadService with the extra byValue=preload.
        Intent preloadIntent = new Intent(this, PreloadService.class);
        preloadIntent.putExtra("byValue", "preload");
        startService(preloadIntent);
    }

    /**
     * 设备唯一标识码
     */
    static String uniqueIdentifier = "";
    /**
     * Static, so AppInfoReceiver's static refresh path fills the same map. scanLocalInstallAppList
     * writes icons into it, and message 500 passes it to the app dialog.
     */
    private static Map<String, Drawable> appIconMap = new TreeMap<>();
    private NetWorkStateReceiver netWorkStateReceiver;

    /**
     * The scan runs on the calling thread, and only the upload runs on a new thread. When no apps
     * are found, convertListToStringArray returns null and that null is uploaded. Being static, it
     * also runs from AppInfoReceiver, using whatever uniqueIdentifier this process last set.
     */
    private static void getAppInfo(final PackageManager packageManager) {
        final String[] json = convertListToStringArray(AppTools.scanLocalInstallAppList(packageManager, appIconMap));
        EagLog.e("唯一id：", uniqueIdentifier + "  json:" + JsonOwnUtil.toJsonString(json));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                API.uploadOwnerApps(uniqueIdentifier, json, new NetCallback() {
                    @Override
                    public void onSucceed(String params) {
                        EagLog.e("唯一idonSucceed：", params);
                    }

                    @Override
                    public void onFailure(int errorCode, String params) {
                        EagLog.e("唯一idonFailure：", errorCode + params);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Requests instructions for this device. On success, the raw response is wrapped as message
     * 500 and sent to mHandler, so parsing and showing the dialog happen on the main thread.
     * Failures are only logged.
     */
    private void getOperationInstructions() {
        API.getOperationInstructions(uniqueIdentifier, 1, new NetCallback() {
            @Override
            public void onSucceed(String params) {
                Message message = new Message();
                message.what = 500;
                message.obj = params;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(int errorCode, String params) {
                EagLog.e("唯一idonFailure：", errorCode + params);
            }
        });
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns one JSON string per entity, in
     * list order; for example, 3 entities give an array of length 3.
     */
    public static String[] convertListToStringArray(List<OwnerAppEntity> dataList) {
        String[] infoArr = null;
        if (dataList != null && dataList.size() > 0) {
            int length = dataList.size();
            infoArr = new String[length];
            for (int i = 0; i < length; i++) {
                infoArr[i] = dataList.get(i).toJsonObject().toString();
                EagLog.e("数据转换1", JsonOwnUtil.toJsonString(dataList.get(i)));
                EagLog.e("数据转换2", dataList.get(i).toJsonObject().toString());
            }
        }
        return infoArr;
    }

    /**
     * Every callback that reports some connection refetches instructions, but only while the app
     * dialog is hidden. That way a fetch never replaces a dialog already on screen. Losing both
     * Wi-Fi and mobile does nothing.
     */
    private NetWorkStateReceiver.NetChangeListener netChangeListener = new NetWorkStateReceiver.NetChangeListener() {
        @Override
        public void WifiAndMobileConnected() {
            if (!DialogFragmentIsShow()) {
                getOperationInstructions();
            }
        }

        @Override
        public void WifiAndMobileUnConnected() {

        }

        @Override
        public void WifiConnectedButMobileUnConnected() {
            if (!DialogFragmentIsShow()) {
                getOperationInstructions();
            }
        }

        @Override
        public void WifiUnConnectedButMobileConnected() {
            if (!DialogFragmentIsShow()) {
                getOperationInstructions();
            }
        }

        @Override
        public void NetworkInfoConnected() {
            if (!DialogFragmentIsShow()) {
                getOperationInstructions();
            }
        }
    };

    /**
     * Relies on callDialogFragment, which initViews creates, so it must not run before initViews.
     */
    private synchronized boolean DialogFragmentIsShow() {
        return callDialogFragment.isSHOW();
    }

    /**
     * Handles two actions. For "speed", the extra "60" is shown as "60km/h"; a missing extra is
     * concatenated as "null", giving "nullkm/h". For "getMusicNameAndSonger", the name and singer
     * extras go straight to the music text views.
     */
    public class SpeedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String speedString = intent.getStringExtra("speedString");
            if ("speed".equals(intent.getAction())) {
                speedTv.setText(speedString + "km/h");
            }

            if ("getMusicNameAndSonger".equals(intent.getAction())) {
                String musicName = intent.getStringExtra("musicName");
                String muiscSinger = intent.getStringExtra("muiscSinger");
                setMusicNameAndSonger(musicName, muiscSinger);
            }
        }

    }

    SpeedReceiver speedReceiver;

    /**
     * Registered with the activity's registerReceiver, not LocalBroadcastManager, so broadcasts
     * with these actions from any sender reach it.
     */
    private void setSpeedReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        speedReceiver = new SpeedReceiver();
        intentFilter.addAction("speed");
        intentFilter.addAction("getMusicNameAndSonger");
        registerReceiver(speedReceiver, intentFilter);
    }

    /**
     * Inflates a new popup view on each tap and fills it from locationInfo. Tapping anywhere on
     * the popup root dismisses it. The popup is anchored to the location icon.
     */
    private void setLoctionPop() {
        View contentView = inflater.inflate(R.layout.layout_popup_view_loction, null);
        loctionPop.setBubbleView(contentView);
        final TextView address = (TextView) contentView.findViewById(R.id.pop_address);
        LinearLayout root = (LinearLayout) contentView.findViewById(R.id.pop_root);
        TextView latitude = (TextView) contentView.findViewById(R.id.pop_latitude);
        TextView longitude = (TextView) contentView.findViewById
                (R.id.pop_longitude);
        TextView unknown = (TextView) contentView.findViewById(R.id.pop_unkonw);
        if (locationInfo == null) {
            return;
        }
        address.setText(": " + locationInfo.getAddress());
        latitude.setText(": " + locationInfo.getLatitude());
        longitude.setText("" + locationInfo.getLongitude());
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loctionPop.dismiss();
            }
        });
        View parent = findViewById(R.id.ic_loction);
        loctionPop.show(parent);
    }

    public TextView musicName;
    public TextView musicSonger;

    private void setMusicNameAndSonger(String muiscName, String musicSonger) {
        this.musicName.setText(muiscName);
        this.musicSonger.setText(musicSonger);
    }

    /**
     * Binds the music views before initData, because loadMusicControlAdapter, started by the
     * listeners initData registers, writes to musicName, musicSonger and play.
     */
    private void setPlayMusic() {
        playNext = (ImageView) findViewById(R.id.music_next_img);
        play = (ImageView) findViewById(R.id.music_play_img);
        playPrevious = (ImageView) findViewById(R.id.music_pre_img);
        musicName = (TextView) findViewById(R.id.music_name_text);
        musicSonger = (TextView) findViewById(R.id.music_singer_text);

        playNext.setOnClickListener(this);
        play.setOnClickListener(this);
        playPrevious.setOnClickListener(this);

        initData();
    }

    /**
     * The session manager, the current player info, the session-change listener and each
     * controller registered in registerListener are kept so unRegisterListener can detach them.
     */
    private MediaSessionManager mediaSessionManager;
    private MusicInfo playMusicInfo;
    // what registerListener attached, so that unRegisterListener removes these same ones
    private MediaSessionManager.OnActiveSessionsChangedListener sessionsChangedListener;
    private List<MediaControllerCompat> registeredControllers = new ArrayList<>();

    /**
     * The media-session setup runs only on API 21 and above. Any exception is swallowed without
     * logging, leaving the music bar without session data.
     */
    private void initData() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
                PlayMusicUtil.setMediaSessionManager(mediaSessionManager);
                mNotifyReceiveService = new ComponentName(this, MusicControlService.class);
                PlayMusicUtil.setmNotifyReceiveService(mNotifyReceiveService);
                registerListener();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 注册要监听的服务
     */
    private void registerListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("notify_posted");
        intentFilter.addAction("notify_removed");
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotifyReceiver, intentFilter);
        //注册通知监听
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                //注册活跃会话变化监听
                mediaSessionManager.addOnActiveSessionsChangedListener(sessionsChangedListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                    @Override
                    public void onActiveSessionsChanged(List<MediaController> list) {
                    }
                }, mNotifyReceiveService);
                //注册listener监听器
                for (MediaController mediaController : mediaSessionManager.getActiveSessions(mNotifyReceiveService)) {
                    // Each active platform controller is wrapped in a compat controller from its
                    // session token. Callbacks attach only to sessions that exist now.
                    MediaControllerCompat mediaController2 = new MediaControllerCompat(this, MediaSessionCompat.Token.fromToken(mediaController.getSessionToken()));
                    mediaController2.registerCallback(mediaCompactCallback);
                    registeredControllers.add(mediaController2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        IntentFilter musicIntentFilter = new IntentFilter();
        musicIntentFilter.addAction("com.android.music.metachanged");
        musicIntentFilter.addAction("com.android.music.playstatechanged");
        musicIntentFilter.addAction("com.android.mediacenter.metachanged");
        musicIntentFilter.addAction("com.android.mediacenter.playstatechanged");
        musicIntentFilter.addAction("com.oppo.music.service.meta_changed");
        musicIntentFilter.addAction("com.oppo.music.service.playstate_changed");
        musicIntentFilter.addAction("com.miui.player.metachanged");
        musicIntentFilter.addAction("com.miui.player.queuechanged");
        registerReceiver(musicActionReceiver, musicIntentFilter);
    }

    /**
     * Undoes registerListener. The session listener is removed only if it was attached. Each
     * stored controller's callback is unregistered, and the list is then cleared so a second call
     * does not repeat the work.
     */
    private void unRegisterListener() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotifyReceiver);
        unregisterReceiver(musicActionReceiver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (sessionsChangedListener != null) {
                    mediaSessionManager.removeOnActiveSessionsChangedListener(sessionsChangedListener);
                }
                for (MediaControllerCompat mediaController2 : registeredControllers) {
                    mediaController2.unregisterCallback(mediaCompactCallback);
                }
                registeredControllers.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Playback-state and non-null metadata changes reload the music bar at once. onSessionReady
     * goes through the 300 ms delay of processNotify.
     */
    private MediaControllerCompat.Callback mediaCompactCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onSessionReady() {
            Log.i("TAG", "onSessionReady");
            processNotify();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            loadMusicControlAdapter();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (metadata != null) {
                loadMusicControlAdapter();
            }
        }
    };

    /**
     * Every player broadcast, whatever its action, leads to a delayed reload through
     * processNotify.
     */
    class MusicActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("TAG", "MusicActionReceiver->收到广播:" + intent.getAction());
            processNotify();
        }
    }

    /**
     * Receives the local notify_posted and notify_removed broadcasts; both lead to the same
     * delayed reload.
     */
    class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.i("TAG", "NotifyReceiver->收到广播:" + intent.getAction());
            processNotify();
        }
    }

    /**
     * Builds one MusicInfo per active session, then lets the first entry in the returned order
     * drive the UI. For each session it records the app name, the package, whether the state is
     * STATE_PLAYING, and the title, subtitle (stored as singer) and description (stored as song).
     * If any package's label lookup throws, the catch abandons the whole refresh. With no active
     * sessions, nothing changes.
     */
    private void loadMusicControlAdapter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                List<MediaController> mediaControllerList = mediaSessionManager.getActiveSessions(mNotifyReceiveService);
                if (mediaControllerList.size() > 0) {
                    List<MusicInfo> list = new ArrayList<>();
                    for (MediaController mediaController : mediaControllerList) {
                        MediaControllerCompat mediaController2 = new MediaControllerCompat(this, MediaSessionCompat.Token.fromToken(mediaController.getSessionToken()));
                        MusicInfo musicInfo = new MusicInfo();
                        String appPkgName = mediaController2.getPackageName();
                        String appName = getPackageManager().getApplicationInfo(appPkgName, 0).loadLabel(getPackageManager()).toString();
                        musicInfo.setAppName(appName);
                        musicInfo.setPkgName(appPkgName);
                        PlaybackStateCompat playbackStateCompat = mediaController2.getPlaybackState();
                        musicInfo.setMusicState(playbackStateCompat != null && playbackStateCompat.getState() == PlaybackStateCompat.STATE_PLAYING);
                        musicInfo.setTitle("");
                        MediaMetadataCompat mediaMetadataCompat = mediaController2.getMetadata();
                        if (mediaMetadataCompat != null) {
                            MediaDescriptionCompat mediaDescriptionCompat = mediaMetadataCompat.getDescription();
                            if (mediaDescriptionCompat != null) {
                                CharSequence title = mediaDescriptionCompat.getTitle();
                                CharSequence subtitle = mediaDescriptionCompat.getSubtitle();
                                CharSequence description = mediaDescriptionCompat.getDescription();
                                if (!TextUtils.isEmpty(title)) {
                                    musicInfo.setTitle(title.toString());
                                }
                                if (!TextUtils.isEmpty(subtitle)) {
                                    musicInfo.setSinger(subtitle.toString());
                                }
                                if (!TextUtils.isEmpty(description)) {
                                    musicInfo.setSong(description.toString());
                                }
                            }
                        }
                        list.add(musicInfo);
                    }
                    if (list.size() > 0) {
                        playMusicInfo = new MusicInfo();
                        playMusicInfo = list.get(0);
                        // The bar shows the description-derived song and the subtitle-derived
                        // singer, not the title.
                        musicName.setText(list.get(0).getSong());
                        musicSonger.setText(list.get(0).getSinger());

                        // When the first session is not playing, the button gets the play image
                        // and PlayMusicUtil.isPlay is set true. When it is playing, the button
                        // gets the pause image and the flag is set false. setPlayImgSkin maps the
                        // flag back to the same images.
                        if (!list.get(0).isMusicState()) {
                            SkinInit.getInstance().setPlayImgview(MainActivity.this, play);
                            PlayMusicUtil.isPlay = true;
                        } else {
                            SkinInit.getInstance().setPauseImgview(MainActivity.this, play);
                            PlayMusicUtil.isPlay = false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通知变更   刷新控制条UI
     */
    private void processNotify() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMusicControlAdapter();
            }
        }, 300);
    }

    /**
     * Static, so it needs no activity instance. Package added, removed and replaced each trigger a
     * rescan and upload through getAppInfo, which uses the static uniqueIdentifier and appIconMap.
     */
    public static class AppInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PackageManager packageManager = context.getPackageManager();
            EagLog.i("包名指令", intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                getAppInfo(packageManager);
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                getAppInfo(packageManager);
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                getAppInfo(packageManager);
            }

        }
    }

    /**
     * communicationUtil carries the command channel and the connected-user list. The receivers are
     * created with the activity. anyTypes is replaced on each message 500. getApps exists before
     * onCreate calls init on it.
     */
    public CommunicationUtil communicationUtil = new CommunicationUtil();
    private NotifyReceiver mNotifyReceiver = new NotifyReceiver();
    private MusicActionReceiver musicActionReceiver = new MusicActionReceiver();
    private List<AppManagement.AnyType> anyTypes = new ArrayList<>();
    private GetApps getApps = new GetApps();

    /**
     * Sets the play image when PlayMusicUtil.isPlay is true and the pause image otherwise, the
     * same pairing loadMusicControlAdapter uses when it sets the flag.
     */
    public void setPlayImgSkin() {
        if (PlayMusicUtil.isPlay) {//说明在播放
            SkinInit.getInstance().setPlayImgview(this, play);
        } else {
            SkinInit.getInstance().setPauseImgview(this, play);
        }
    }

    /**
     * 版本更新
     */
    private void updateApp() {
        // The UpdateApkUtils instance is created with this activity and is not kept in any field.
        UpdateApkUtils updateApkUtils = new UpdateApkUtils(this);
    }

    /**
     * Created while the activity is being constructed on the main thread, so every message and
     * posted Runnable runs there. Message 500 shows the app dialog. Messages 100, 200, 300 and 400
     * are the four tour steps. Any exception inside a step is printed and the remaining steps are
     * skipped.
     */
    private final Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case 500:
                        // Parses the "list" array from the response into anyTypes. A missing
                        // "list" key throws JSONException, which is printed, and no dialog
                        // appears. The single callDialogFragment instance is shown only if it is
                        // not already visible.
                        final String params = (String) msg.obj;
                        try {
                            JSONObject object = new JSONObject(params);
                            String list = object.getString("list");
                            anyTypes = JsonOwnUtil.fromJsonList(list, AppManagement.AnyType.class);
                            if (!callDialogFragment.isSHOW()) {
                                callDialogFragment.setAnyTypes(anyTypes);
                                callDialogFragment.setAppIconMap(appIconMap);
                                callDialogFragment.setContext(MainActivity.this);
                                callDialogFragment.show(getSupportFragmentManager(), "AppDialogFragment");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Tour step three: a bubble at the play button. Its button closes the bubble
                    // and schedules step four (400) 1000 ms later.
                    case 300://指导音乐
                        View inflate = inflater.inflate(R.layout.layout_popup_view, null);
                        leftTopWindow.setBubbleView(inflate);
                        TextView tvOne = (TextView) inflate.findViewById(R.id.tvContent);
                        tvOne.setText(getString(R.string.third_party_music));
                        TextView bubble_btnOne = (TextView) inflate.findViewById(R.id.bubble_btn);
                        bubble_btnOne.setText(Html.fromHtml("<u>" + getString(R.string.i_got_it) + "</u>"));
                        bubble_btnOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                leftTopWindow.dismiss();
                                mHandler.sendEmptyMessageDelayed(400, 1000);
                            }
                        });
                        View candyIcon1 = findViewById(R.id.music_play_img);
                        leftTopWindow.show(candyIcon1, Gravity.LEFT, 0);
                        break;
                    // Final tour step: a bubble at the radio icon. Its button is the only place
                    // that sets "FirstLaunch" to false, which ends the tour for future launches.
                    case 400://指导收音机
                        View inflate1 = inflater.inflate(R.layout.layout_popup_view, null);
                        rightTopWindow.setBubbleView(inflate1);
                        TextView tvTwo = (TextView) inflate1.findViewById(R.id.tvContent);
                        tvTwo.setText(getString(R.string.radio_fm));
                        TextView bubble_btnTwo = (TextView) inflate1.findViewById(R.id.bubble_btn);
                        bubble_btnTwo.setText(Html.fromHtml("<u>" + getString(R.string.i_got_it) + "</u>"));
                        bubble_btnTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ConfigPreferences.getInstance(MainActivity.this).saveFirstLaunch("FirstLaunch", false);
                                rightTopWindow.dismiss();
                            }
                        });
                        View candyIcon2 = findViewById(R.id.radio_img);
                        rightTopWindow.show(candyIcon2, Gravity.LEFT, 0);
                        break;
                    // Tour step two: a bubble beside the phone tile image. Its button schedules
                    // step three (300) after 1000 ms.
                    case 200://指导电话
                        View inflate2 = inflater.inflate(R.layout.layout_popup_view, null);
                        rightBottomWindow.setBubbleView(inflate2);
                        TextView tvThree = (TextView) inflate2.findViewById(R.id.tvContent);
                        tvThree.setText(getString(R.string.third_party_phone));

                        TextView bubble_btnThree = (TextView) inflate2.findViewById(R.id.bubble_btn);
                        bubble_btnThree.setText(Html.fromHtml("<u>" + getString(R.string.i_got_it) + "</u>"));
                        bubble_btnThree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rightBottomWindow.dismiss();
                                mHandler.sendEmptyMessageDelayed(300, 1000);
                            }
                        });
                        View candyIcon3 = findViewById(R.id.ll_phone_img);
                        rightBottomWindow.show(candyIcon3, Gravity.RIGHT, 0);
                        break;
                    // First tour step, sent by onCreate 1000 ms after a first launch. A bubble
                    // next to the speed text leads to step two (200) 1000 ms after its button is
                    // pressed. The full order is 100, 200, 300, 400.
                    case 100://指导导航
                        View inflate3 = inflater.inflate(R.layout.layout_popup_view, null);
                        leftBottomWindow.setBubbleView(inflate3);
                        TextView tvFour = (TextView) inflate3.findViewById(R.id.tvContent);
                        tvFour.setText(getString(R.string.third_party_navigation));

                        TextView bubble_btnFour = (TextView) inflate3.findViewById(R.id.bubble_btn);
                        bubble_btnFour.setText(Html.fromHtml("<u>" + getString(R.string.i_got_it) + "</u>"));
                        bubble_btnFour.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                leftBottomWindow.dismiss();
                                mHandler.sendEmptyMessageDelayed(200, 1000);
                            }
                        });
                        View candyIcon4 = findViewById(R.id.speed_text);
                        leftBottomWindow.show(candyIcon4, Gravity.RIGHT, 0);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * One instance, created in initViews, is reused for every message 500. onDestroy clears its
     * notificationMap.
     */
    private AppDialogFragment callDialogFragment;
}
