package com.lannoro.vis.applications.eagvisplayer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lannoro.vis.applications.eagvisplayer.R;
import com.lannoro.vis.applications.eagvisplayer.fragment.CarTerminalMusicFragment;
import com.lannoro.vis.applications.eagvisplayer.model.MusicLocalData;
import com.lannoro.vis.applications.eagvisplayer.service.FocusService;
import com.lannoro.vis.applications.eagvisplayer.service.LocalDataService;
import com.lannoro.vis.applications.eagvisplayer.service.MusicDataService;
import com.lannoro.vis.applications.eagvisplayer.service.NotificationService;
import com.lannoro.vis.applications.eagvisplayer.utils.FolderFileScanner;
import com.lannoro.vis.applications.eagvisplayer.utils.MusicFactory;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.applications.eagvisplayer.utils.audio.AudioPlayer;
import com.lannoro.vis.applications.resources.adapter.MusicLeftMenuAdapter;
import com.lannoro.vis.applications.resources.base.BaseFragmentActivity;
import com.lannoro.vis.applications.resources.model.MusicIo;
import com.lannoro.vis.applications.resources.model.MusicMenu;
import com.lannoro.vis.applications.resources.model.User;
import com.lannoro.vis.applications.resources.ui.WelcomeActivity;
import com.lannoro.vis.applications.resources.utils.ConfigPreferences;
import com.lannoro.vis.applications.resources.utils.EagSvcsManager;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that also holds the shared state of the music feature: other screens and services read
 * and write its public static fields, so their values outlive any one instance and most are left
 * as they were when a new instance is created.
 */
public class MusicActivity extends BaseFragmentActivity implements View.OnClickListener {
    //CarTerminalMusic 全局变量

    public static String datePlay;
    public static String dateTotal;
    public static Map<Integer, String> ipsMap = new HashMap<>();
    public static Map<String, ArrayList<MusicIo>> musicsMap = new HashMap<String, ArrayList<MusicIo>>(); //音乐列表（包括点到点）
    /**
     * IP of the list selected in the menu; previousMusic and nextMusic read their list from
     * musicsMap with this key and use it to choose between remote and local playback.
     */
    public static String selectIp = "127.0.0.1";
    /**
     * Menu row last passed to loadLocalMusics; message 200 only reloads while it is 0, the device
     * row.
     */
    public static Integer index = 0;
    //------------MusicPlayer--------------------
    public static int positionExt = 0;
    public static int playbackHeadPositionExt = 0;
    public static int duration = 0;
    public static boolean isPause = true;
    public static boolean isFirstInto = true;
    /**
     * Replaced by processExtraData, by messages 300, 400 and 600, and by each previousMusic or
     * nextMusic step.
     */
    public static MusicIo musicIo = null;//当前播放的音乐对象
    public static boolean isOnLine = true;
    public static boolean isPlay = false;//是否开始播放音乐，第一次播放初始化为false
    /**
     * Index into the selected list that previousMusic and nextMusic step from and wrap within; one
     * value serves every list, so changing selectIp keeps the old number.
     */
    public static int position = 0;//音乐列表索引

    public static int iscycle = 0;           // 0:顺序循环；1：单曲循环；2：随机播放
    public static int isVoiceMode = 1;        // 1:关闭语音播报模式；2：打开语音播报模式

    public static String curPlayIp = "127.0.0.1";

    public static int isMusicList = 0;     // 1:当前处在音乐s列表状态;2:当前处于播放窗口状态;3:当前处于语音模式指令状态
    /**
     * Set equal to position whenever previousMusic, nextMusic or message 300 choose a track,
     * before the list adapters are told to refresh.
     */
    public static int playPosition = -1; //当前播放的列表索引

    /**
     * Reset to 0 in onResume; when it is 1, the play-state message 100 sent to the player screen
     * carries arg1 = 1.
     */
    public static int isPlayPage = 0;

    //是否是单个 Activity(音乐列表)的判断。
    public static boolean ISONE = false;

    /**
     * Counts onCreate calls that set up the full layout, that is those made with ISONE false.
     */
    public static int CreateActivityNumber = 0;

    private ListView mListView;
    private MusicLeftMenuAdapter mAdapter;
    private ArrayList<MusicMenu> menuList = new ArrayList<>();
    public static AudioPlayer mAudioPlayer;
    public static MediaPlayer mediaPlayer;
    private CarTerminalMusicFragment terminalMusicFragment;
    private FragmentManager fm;
    private ImageView backIV;
    /**
     * Created in onCreate on the main thread, so every message it gets, including those sent from
     * the scan thread or the USB timer, is handled on the UI thread.
     */
    public static MyHandler myHandler;
    /**
     * Reused for every MusicDataService command; extras put by one call stay on this same Intent
     * object, so a later command also carries earlier "ip", "url" or "index" values unless it
     * overwrites them.
     */
    public Intent intentMusicDataService;
    /**
     * Intents for the other three services, created once in onCreate and likewise reused with a
     * changing "byValue" extra.
     */
    Intent intentLocalDataService, notificationService, focusService;
    ImageView musicSwitchIV;
    ArrayList<MusicIo> localMusicsList = new ArrayList<>();
    /**
     * Set in onResume and cleared in onPause; showFragment does nothing while it is false.
     */
    boolean isForeground = true;//切换主页音乐列表是否在前端
    /**
     * Holds the USB rescan result before it is copied into localMusicsList and musicsMap.
     */
    ArrayList<MusicIo> musicsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //上面为固定部分
        if (!ISONE) {
            //音乐主界面
            setContentView(R.layout.activity_music_main);
            // Counted only for the full layout; with ISONE true no layout is set, intView is
            // skipped, and onResume then finishes the instance.
            CreateActivityNumber++;
        }
        //上面为音乐主界面的启动和配置;ISONE为TRUE时，说明其他地方打开音乐启动单个音乐列表的Activity，来渲染主界面。

        if (EagvisApplication.getInstance().getVersionType().equals("player") && ConfigPreferences.getInstance(MusicActivity.this).getFirstLaunch("launch")) {
            //跳转欢迎页
            Intent intent = new Intent(this, WelcomeActivity.class);
            // For the "player" build on first launch the welcome screen is shown instead, and this
            // instance finishes before the receiver, handler or service intents are created, so
            // none of the later setup runs.
            startActivity(intent);
            finish();
            return;
        }
        // 加载中的动画
        animation = AnimationUtils.loadAnimation(this,
                R.anim.dialog_progress_anim_eagaudioimage);
        //注册U盘广播
        filter = new IntentFilter();
        // Both USB device events and media mount events are listened for; the receiver acts on
        // attach, detach, mounted and unmounted, and passes over ACTION_MEDIA_REMOVED.
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Registered once here; onStop unregisters it and onRestart registers it again, keeping
        // the pair balanced across stop and restart.
        registerReceiver(mUsbReceiver, filter);

        // Publishes this instance in a static field of MusicFactory, where other classes can reach
        // it.
        MusicFactory.musicActivity = this;
        // Must exist before the scan thread below starts, because that thread posts message 900 to
        // it.
        myHandler = new MyHandler();
        intentMusicDataService = new Intent(MusicActivity.this, MusicDataService.class);
        // "startup" is the first command MusicDataService receives from this screen.
        intentMusicDataService.putExtra("byValue", "startup");
        this.startService(intentMusicDataService);

        //开启本地音乐扫描服务
        intentLocalDataService = new Intent(MusicActivity.this, LocalDataService.class);
        this.startService(intentLocalDataService);

        //开启 通知栏服务
        notificationService = new Intent(MusicActivity.this, NotificationService.class);
        this.startService(notificationService);

        //开启 焦点服务
        focusService = new Intent(MusicActivity.this, FocusService.class);
        this.startService(focusService);

        //读取音乐列表
        Map<String, ArrayList<MusicIo>> musicsMap1 = SpUtil.getMap(EagvisApplication.getInstance(), "musicsMap");
        if (musicsMap1 != null) {
            musicsMap = musicsMap1;
        }

        //读取本地音乐列表
        new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    // On this background thread a stored list is used when it has at least one
                    // track; otherwise the MusicLocalData media scan runs and, if it also finds
                    // nothing, the folder scan, and the result is saved and announced to the list
                    // fragment with message 100.
                    ArrayList<MusicIo> localMusicsList1 = SpUtil.getList2(EagvisApplication.getInstance(), "localMusicsList");
                    if (localMusicsList1 != null && !localMusicsList1.isEmpty()) {
                        // A stored list is only assigned to the field here; it goes into musicsMap
                        // when initNames runs for message 300.
                        localMusicsList = localMusicsList1;
                    } else {
                        localMusicsList.clear();
                        MusicLocalData musicLocalData = new MusicLocalData(MusicActivity.this);
                        localMusicsList = musicLocalData.scanAllAudioFiles();
                        if (localMusicsList.isEmpty())
                            localMusicsList = FolderFileScanner.scanFilesWithNoRecursion();
                        musicsMap.put("127.0.0.1", localMusicsList);
                        SpUtil.putList2(EagvisApplication.getInstance(), "localMusicsList", localMusicsList);
                        if (CarTerminalMusicFragment.myHandler != null)
                            CarTerminalMusicFragment.myHandler.sendEmptyMessageDelayed(100, 0);
                    }
                    // 结束加载中的动画
                    myHandler.sendEmptyMessageDelayed(900, 0);
                } catch (Exception e) {
                }
            }
        }).start();

        //进入音乐界面显示本地音乐列表
        isOnLine = true;
        // 0 means neither list nor player-window state, so loadLocalMusics will show the list
        // fragment.
        isMusicList = 0;

        // onCreate already runs on the UI thread, so runOnUiThread calls processExtraData at once,
        // and a "url" extra in the launching intent starts that file.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processExtraData(getIntent());
            }
        });
        if (!ISONE) {
            // Together with the call inside processExtraData, intView runs twice during onCreate;
            // both find the same views and restart the spinner.
            intView();
        }

    }

    Animation animation;
    ImageView ivProgress;
    IntentFilter filter;

    /**
     * Looks up the views, starts the loading spinner that message 900 stops, and shows the list
     * fragment; it needs the layout set in onCreate, so it is only called when ISONE is false.
     */
    private void intView() {
        ivProgress = (ImageView) findViewById(R.id.ivProgress);
        ivProgress.setVisibility(View.VISIBLE);
        ivProgress.startAnimation(animation);
        //初始化操作
        fm = getSupportFragmentManager();
        ivProgress = (ImageView) findViewById(R.id.ivProgress);
        backIV = (ImageView) findViewById(R.id.iv_back);
        backIV.setOnClickListener(this);
        musicSwitchIV = (ImageView) findViewById(R.id.iv_music_switch);
        musicSwitchIV.setOnClickListener(this);
        //加载音乐到左侧列表菜单
        mListView = (ListView) findViewById(R.id.lv_music_menu);
        // Adds the list fragment on first use, or shows it again if already added.
        showFragment(0);

    }

    @Override
    protected void onResume() {
        super.onResume();

        //开启 Eagvis 服务
        EagSvcsManager.startEagvisService(this, true);

        isForeground = true;
        isPlayPage = 0;
        if (ISONE) {
            // An instance created with ISONE set has no layout and closes as soon as it reaches
            // the front; onDestroy then sets ISONE back to false.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While false, showFragment ignores requests, so no fragment transaction is committed
        // after the activity has paused.
        isForeground = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new launch intent for the existing instance is handled like the first one, so a "url"
        // extra plays that file.
        processExtraData(intent);

    }

    @Override
    protected void onDestroy() {
        // 结束后，设置回false
        ISONE = false;
        super.onDestroy();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop unregisters the USB receiver, so it is registered again on the way back to the
        // front.
        registerReceiver(mUsbReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //注销U盘广播
        try {
            if (mUsbReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered; the catch keeps onStop from failing in that case.
                unregisterReceiver(mUsbReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Plays the file named by the intent's "url" extra. A missing extra does nothing and an empty
     * one only marks the screen as in front.
     */
    public void processExtraData(final Intent intent) {
        if (!ISONE) intView();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = intent.getStringExtra("url");
                    if (url != null) {
                        isForeground = true;
                        if (!"".equals(url)) {
                            isMusicList = 1;
                            isPlay = true;
                            // The regex drops everything up to the last slash, so
                            // "/sdcard/Music/a.mp3" gives the title "a.mp3".
                            String musicName = url.replaceAll("^.+/", "");
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(url);
                            // Duration metadata is in milliseconds; if it is absent, parseInt
                            // throws, the outer catch logs it and nothing is played.
                            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            musicIo = new MusicIo();
                            musicIo.setTitle(musicName);
                            musicIo.setUrl(url);
                            musicIo.setArtist("未知歌手");
                            // Stored as the millisecond count in text form.
                            musicIo.setTime("" + duration);
                            try {
                                // Message 200 goes to the list fragment's handler; skipped if the
                                // fragment has not created its handler yet.
                                Message message = new Message();
                                message.what = 200; //发送消息
                                if (CarTerminalMusicFragment.myHandler != null)
                                    new Messenger(CarTerminalMusicFragment.myHandler).send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            // The player screen is marked as in front, and isOpenPlayerA true is
                            // passed on to LocalDataService.
                            MusicPlayerActivity.isForeground = true;
                            oneFileLocal(url, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each handled action shows a toast on attach or detach and schedules a rescan 2000 ms later;
     * every matching broadcast creates its own Timer, so several events in a row lead to several
     * rescans.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //插入和拔出U盘都重新刷新列表
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action) || UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)
                    || Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {

                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    EagvisApplication.EagToast(getString(R.string.in_usb), Toast.LENGTH_SHORT);
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    EagvisApplication.EagToast(getString(R.string.pull_usb), Toast.LENGTH_SHORT);
                }
                // 延迟2秒后重新扫描音乐列表
                TimerTask task = new TimerTask() {
                    public void run() {
                        // Here the folder scan comes first and the media scan is the fallback, the
                        // reverse of the order used in onCreate.
                        musicsList = FolderFileScanner.scanFilesWithNoRecursion();
                        if (musicsList.isEmpty()) {
                            MusicLocalData musicLocalData = new MusicLocalData(EagvisApplication.getInstance());
                            musicsList = musicLocalData.scanAllAudioFiles();
                        }

                        // The result is stored both as the local list and in the map under the
                        // loopback key, whichever entry is selected at that moment.
                        SpUtil.putList2(EagvisApplication.getInstance(), "localMusicsList", musicsList);
                        localMusicsList = musicsList;
                        musicsMap.put("127.0.0.1", musicsList);
                        SpUtil.putMap(EagvisApplication.getInstance(), "musicsMap", musicsMap);
                        if (CarTerminalMusicFragment.myHandler != null) {
                            // Tells the list fragment to reload.
                            CarTerminalMusicFragment.myHandler.sendEmptyMessageDelayed(100, 0);
                        }
                        Message message = new Message();
                        message.what = 800; //发送消息
                        try {
                            // Message 800 reaches myHandler on the UI thread, where it shows the
                            // scan-finished toast.
                            new Messenger(myHandler).send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                };
                Timer timer = new Timer();
                timer.schedule(task, 2000);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // In ISONE mode clicks are ignored entirely.
        if (ISONE) {
            return;
        }
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.iv_music_switch) {
            MusicPlayerActivity.isForeground = true;
            if (MusicPlayerActivity.myHandler != null) {
                try {
                    Message message = new Message();
                    message.what = 100; //发送消息
                    // arg1 = 1 tells the player screen that music is playing, here only when
                    // isPlayPage is 1.
                    if (isPlayPage == 1) {
                        message.arg1 = 1;//设置按钮为暂停，表示当前正在播放
                    } else if (MusicPlayerActivity.isForeground == false) {
                        message.arg1 = 1;
                    }
                    new Messenger(MusicPlayerActivity.myHandler).send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Opens the player activity, then asks LocalDataService to start progress updates.
            showFragment(1);
            intentLocalDataService.putExtra("byValue", "seekBarHandler");
            this.startService(intentLocalDataService);
        }
    }

    /**
     * Handles the numbered messages that drive this screen: 100 rebuilds the menu, 200 and 400
     * switch lists, 300 receives the user list, 500 and 600 update the notification or current
     * track, 700 opens the player, 800 and 900 end a scan or the spinner. An exception in any case
     * is logged and the rest of that case is skipped.
     */
    public class MyHandler extends Handler {
        MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 100:
                        // A new adapter over menuList is built each time, so the menu reflects the
                        // latest initNames result.
                        mAdapter = new MusicLeftMenuAdapter(MusicActivity.this, menuList);
                        mListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                mAdapter.setCheckPosition(position);
                                mAdapter.notifyDataSetChanged();
                                isMusicList = 0;
                                // A tap selects the row, leaves player-window state and shows that
                                // source's list.
                                loadLocalMusics(position);
                            }
                        });
                        boolean isOnline = msg.getData().getBoolean("isOnline");// 是否联网
                        EagLog.e("瞎放音乐到什么地方了", "" + isOnline);
                        if (!isOnline) {
                            Integer position = 0;
                            // Finds the row of the selected IP; the last matching key wins and 0,
                            // the device row, is the default, so a selected IP no longer in the
                            // menu falls back to local music.
                            for (Integer key : ipsMap.keySet()) {
                                if (ipsMap.get(key).equals(selectIp)) {
                                    position = key;
                                }
                            }
                            EagLog.e("瞎放音乐到什么地方了", "" + isOnline + position);
                            loadLocalMusics(position);
                        } else {
                            // When online only the highlight moves to the selected source; its
                            // list is not reloaded.
                            for (Integer key : ipsMap.keySet()) {
                                if (ipsMap.get(key).equals(selectIp)) {
                                    mAdapter.setCheckPosition(key);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case 200:
                        // Only reloads while the device row is selected; arg1 is the row to load.
                        if (index == 0) {
                            loadLocalMusics(msg.arg1);
                        }
                        break;
                    case 300:
                        Bundle bundle = msg.getData();
                        ArrayList<User> arrayList = bundle.getParcelableArrayList("users");
                        boolean isOnline1 = bundle.getBoolean("isOnline");
                        //初始化为左侧栏菜单
                        initNames(arrayList, isOnline1);
                        // A single entry means only the device row exists, with no connected
                        // users.
                        if (menuList.size() == 1) {
                            isFirstInto = true;   //第一次进入音乐界面将此音乐的初始值设置为true
                        } else {
                            isFirstInto = false;
                        }
                        //--------------初始化默认为本地音乐-------------------
                        if (!isPlay && isFirstInto) {
                            if (!localMusicsList.isEmpty()) {
                                musicIo = localMusicsList.get(0);
                                String url = musicIo.getUrl();
                                if (!"".equals(url)) {
                                    playPosition = 0;
                                    position = 0;
                                    oneFileLocal(url, false);
                                    MusicFactory.mListView.setSelection(position);
                                    if (MusicFactory.mListView2 != null) {
                                        MusicFactory.mListView2.setSelection(position);
                                    }
                                    // The player screen, if it exists, is told to refresh its play
                                    // button.
                                    if (MusicPlayerActivity.myHandler != null) {
                                        try {
                                            Message message1 = new Message();
                                            message1.what = 100; //发送消息
                                            if (isPlayPage == 1) {
                                                message1.arg1 = 1;//设置按钮为暂停，表示当前正在播放
                                            }
                                            new Messenger(MusicPlayerActivity.myHandler).send(message1);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                            }
                        }
                        //----------------------------------------------
                        break;
                    // Takes audio focus, reselects the row for selectIp and loads that list,
                    // stores the track from the "musicIo" bundle entry, then opens the player
                    // screen and refreshes it.
                    case 400:
                        startFocusService();
                        if (mAdapter != null) {
                            Integer position2 = 0;
                            for (Integer key : ipsMap.keySet()) {
                                if (ipsMap.get(key).equals(selectIp)) {
                                    position2 = key;
                                }
                            }
                            mAdapter.setCheckPosition(position2);
                            mAdapter.notifyDataSetChanged();
                            showFragment(0);
                            isMusicList = 0;
                            loadLocalMusics(position2);
                        }
                        Bundle bundle2 = msg.getData();
                        musicIo = bundle2.getParcelable("musicIo");
                        if (MusicPlayerActivity.myHandler != null) {
                            try {
                                Message message1 = new Message();
                                message1.what = 100; //发送消息
                                if (isPlayPage == 1) {
                                    message1.arg1 = 1;//设置按钮为暂停，表示当前正在播放
                                } else if (MusicPlayerActivity.isForeground == false) {
                                    message1.arg1 = 1;
                                }
                                new Messenger(MusicPlayerActivity.myHandler).send(message1);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        showFragment(1);
                        MusicFactory.musicPlayerActivity.refreshData();
                        break;
                    case 500:
                        // The name is forwarded to NotificationService and the player screen is
                        // refreshed.
                        String musicName = msg.getData().getString("musicName");
                        notification(musicName);
                        break;
                    case 600:
                        Bundle bundle3 = msg.getData();
                        // Only replaces the current track object; nothing is played or shown.
                        musicIo = bundle3.getParcelable("musicIo");
                        break;
                    case 700:
                        // Takes focus, updates the player's button state and brings the player
                        // activity forward with FLAG_ACTIVITY_CLEAR_TOP, which removes activities
                        // above an existing instance in the task.
                        startFocusService();
                        if (MusicPlayerActivity.myHandler != null) {
                            try {
                                Message message1 = new Message();
                                message1.what = 100; //发送消息
                                if (isPlayPage == 1) {
                                    message1.arg1 = 1;//设置按钮为暂停，表示当前正在播放
                                } else if (MusicPlayerActivity.isForeground == false) {
                                    message1.arg1 = 1;
                                }
                                new Messenger(MusicPlayerActivity.myHandler).send(message1);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        if (MusicPlayerActivity.isForeground) {
                            Intent intent = new Intent(MusicActivity.this, MusicPlayerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        MusicFactory.musicPlayerActivity.refreshData();
                        break;
                    case 800:
                        // Shown after every USB rescan finishes.
                        EagvisApplication.EagToast(getString(R.string.scan_end),Toast.LENGTH_SHORT);
                        break;
                    case 900:
                        // 结束加载中的动画
                        ivProgress.clearAnimation();
                        ivProgress.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //----------------碎片-开始--------------------
    private void showFragment(int index) {
        // Requests made while the activity is not in front are dropped. Index 0 hides and then
        // adds or shows the list fragment; index 1 starts the player activity only if
        // MusicPlayerActivity.isForeground is true.
        if (isForeground) {
            switch (index) {
                case 0:
                    FragmentTransaction transaction = fm.beginTransaction();
                    hideFragment(transaction);
                    if (terminalMusicFragment == null) {
                        terminalMusicFragment = new CarTerminalMusicFragment();
                        transaction.add(R.id.id_content, terminalMusicFragment);
                    } else {
                        transaction.show(terminalMusicFragment);
                    }
                    // On first use the fragment was just added in this transaction, so refreshData
                    // runs before the commit attaches it.
                    terminalMusicFragment.refreshData();
                    transaction.commit();
                    break;
                case 1:
                    if (MusicPlayerActivity.isForeground) {
                        Intent intent = new Intent(this, MusicPlayerActivity.class);
                        startActivity(intent);
                    }

                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Only the list fragment can be hidden; while it is null there is nothing to hide.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (terminalMusicFragment != null) {
            transaction.hide(terminalMusicFragment);
        }
    }
    //----------------碎片-结束--------------------

    private void initNames(ArrayList<User> userslist, final boolean isOnline) {

        // Resets menuList and ipsMap together so menu row i and ipsMap key i describe the same
        // source: row 0 is the device, rows 1..n are the users in list order.
        try {
            menuList.clear();
            ipsMap.clear();
            MusicMenu musicMenu1 = new MusicMenu();
            musicMenu1.setMark(R.mipmap.ic_machine_music);
            musicMenu1.setName(getString(R.string.vehicle_music));
            musicMenu1.setColor("#3598DB");
            musicMenu1.setImage(R.mipmap.ic_trigon_blue);
            musicMenu1.setSelected(false);
            menuList.add(musicMenu1);
            ipsMap.put(0, "127.0.0.1");
            // Stores the current device list under the loopback key and persists the whole map, so
            // the device list is saved on each menu rebuild.
            musicsMap.put(ipsMap.get(0), localMusicsList);   //初始化本地音乐列表
            SpUtil.putMap(EagvisApplication.getInstance(), "musicsMap", musicsMap);   //音乐列表存储本地

            int number = 0;
            for (User user : userslist) {
                MusicMenu musicMenu;
                musicMenu = new MusicMenu();
                musicMenu.setMark(R.mipmap.ic_connect_user);
                String name = user.getName();
                // Names are sized by display width: each character outside the 0x00-0xFF range
                // counts as two.
                Integer wordCount = getWordCountRegex(name);
                // Below 8 units two spaces are added per missing unit, so "Tom" (3) gets 10
                // spaces; at 8 or more, names of at least 6 characters become 6 plus "...", so
                // "abcdefgh" becomes "abcdef...", while a 4-character CJK name (8 units) is kept
                // as is.
                if (wordCount < 8) {
                    for (int j = 0; j < (8 - wordCount); j++) {
                        name += "  ";
                    }
                } else if (name.length() >= 6) {
                    name = name.substring(0, 6) + "...";
                }

                musicMenu.setName(name);
                musicMenu.setColor("#E74E3E");
                musicMenu.setImage(R.mipmap.ic_trigon_red);
                musicMenu.setSelected(false);
                menuList.add(musicMenu);
                // Pre-increment gives the first user key 1, matching its menu row after the device
                // row.
                ipsMap.put(++number, user.getIPadress());
            }
            // Message 100 carries the online flag that decides whether handler case 100 reloads
            // the selected list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 100; //发送消息
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isOnline", isOnline);
                    try {
                        Messenger messenger = new Messenger(myHandler);
                        message.setData(bundle);
                        messenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each char outside 0x00-0xFF is replaced by two asterisks before taking the length, so "ab中"
     * counts 4.
     */
    public static int getWordCountRegex(String s) {
        s = s.replaceAll("[^\\x00-\\xff]", "**");
        return s.length();
    }

    /**
     * Selects menu row position: stores it in index, highlights it and sets selectIp from ipsMap,
     * which becomes null for a row not in the map. The list fragment is shown only when
     * isMusicList is 0; errors such as an adapter not yet built are logged.
     */
    public void loadLocalMusics(int position) {
        try {
            index = position;
            mAdapter.setCheckPosition(position);
            mAdapter.notifyDataSetChanged();
            selectIp = ipsMap.get(position);
            if (isMusicList == 0) {
                showFragment(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Colour and icon pairs stored as "colour,resourceId" strings by initData.
     */
    Map<Integer, String> musicMenuMap = new HashMap<>();

    /**
     * Fills musicMenuMap and appends four fixed menu entries to menuList, with the second one
     * marked selected.
     */
    private void initData() {
        musicMenuMap.put(0, "#3598DB," + R.mipmap.ic_trigon_blue);
        musicMenuMap.put(1, "#E74E3E," + R.mipmap.ic_trigon_red);
        musicMenuMap.put(2, "#5ECC59," + R.mipmap.ic_trigon_green);
        musicMenuMap.put(3, "#FFAA23," + R.mipmap.ic_trigon_yellow);

        MusicMenu musicMenu1 = new MusicMenu();
        musicMenu1.setMark(R.mipmap.ic_machine_music);
        musicMenu1.setName("机车音乐");
        musicMenu1.setColor("#3598DB");
        musicMenu1.setImage(R.mipmap.ic_trigon_blue);
        musicMenu1.setSelected(false);
        menuList.add(musicMenu1);

        MusicMenu musicMenu2 = new MusicMenu();
        musicMenu2.setMark(R.mipmap.ic_connect_user);
        musicMenu2.setName("链接一   ");
        musicMenu2.setColor("#E74E3E");
        musicMenu2.setImage(R.mipmap.ic_trigon_red);
        musicMenu2.setSelected(true);
        menuList.add(musicMenu2);

        MusicMenu musicMenu3 = new MusicMenu();
        musicMenu3.setMark(R.mipmap.ic_connect_user);
        musicMenu3.setName("链接二   ");
        musicMenu3.setColor("#5ECC59");
        musicMenu3.setImage(R.mipmap.ic_trigon_green);
        musicMenu3.setSelected(false);
        menuList.add(musicMenu3);

        MusicMenu musicMenu4 = new MusicMenu();
        musicMenu4.setMark(R.mipmap.ic_connect_user);
        musicMenu4.setName("链接三   ");
        musicMenu4.setColor("#FFAA23");
        musicMenu4.setImage(R.mipmap.ic_trigon_yellow);
        musicMenu4.setSelected(false);

        menuList.add(musicMenu4);

    }
    //------------------------MusicPlayer-----------------------------------------

    public void musicAll(String ip) {
        // Asks MusicDataService for the full list of the source at ip.
        intentMusicDataService.putExtra("ip", ip);
        intentMusicDataService.putExtra("byValue", "musicAll");
        this.startService(intentMusicDataService);
    }

    /**
     * Plays a remote track: IP, URL and list index go to MusicDataService with the "oneFile"
     * command, then LocalDataService is asked to start progress updates. The index travels as
     * text.
     */
    public void oneFile(String ip, String url, int position) {
        curPlayIp = ip;
        intentMusicDataService.putExtra("ip", ip);
        intentMusicDataService.putExtra("url", url);
        intentMusicDataService.putExtra("index", position + "");
        intentMusicDataService.putExtra("byValue", "oneFile");
        this.startService(intentMusicDataService);


        //开启 播放进度和获取当前播放的音乐数据
        intentLocalDataService.putExtra("byValue", "seekBarHandler");
        this.startService(intentLocalDataService);


    }

    /**
     * Seeks in a remote track: index and percent travel as strings with the "sentPercent" command,
     * sent after AudioPlayer's static exit flag is raised.
     */
    public void sentPercent(String ip, String url, int index, int percent) {
        curPlayIp = ip;
        //暂停，不继续发送
        AudioPlayer.mThreadExitFlag = true;
        intentMusicDataService.putExtra("ip", ip);
        intentMusicDataService.putExtra("url", url);
        intentMusicDataService.putExtra("index", index + "");
        intentMusicDataService.putExtra("percent", percent + "");
        intentMusicDataService.putExtra("byValue", "sentPercent");
        this.startService(intentMusicDataService);

    }

    /**
     * Plays a device file: progress updates are started, any AudioPlayer is released and the
     * MediaPlayer reference cleared, then LocalDataService gets the "oneFileLocal" command with
     * the URL and isOpenPlayerA. A non-empty file name also updates the notification.
     */
    public void oneFileLocal(String url, boolean isOpenPlayerA) {
        //开启 播放进度和获取当前播放的音乐数据
        intentLocalDataService.putExtra("byValue", "seekBarHandler");
        this.startService(intentLocalDataService);

        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
        curPlayIp = "127.0.0.1";
        // Cleared here, so musicPlay and musicPause do nothing for local playback until
        // mediaPlayer is set again.
        mediaPlayer = null;
        intentLocalDataService.putExtra("url", url);
        intentLocalDataService.putExtra("byValue", "oneFileLocal");
        intentLocalDataService.putExtra("isOpenPlayerA", isOpenPlayerA);
        this.startService(intentLocalDataService);

        //开启 通知栏
        String musicName = "";
        if (url != null && !"".equals(url)) {
            // Same last-slash rule as in processExtraData; a null or empty URL leaves the
            // notification unchanged.
            musicName = url.replaceAll("^.+/", "");
        }
        if (!"".equals(musicName)) {
            notification(musicName);
        }
    }

    /**
     * Passes the track name to NotificationService and refreshes the player screen when it exists.
     */
    public void notification(String musicName) {
        notificationService.putExtra("musicName", musicName);
        notificationService.putExtra("byValue", "notification");
        this.startService(notificationService);
        if (MusicFactory.musicPlayerActivity != null) {
            MusicFactory.musicPlayerActivity.refreshData();
        }

    }

    /**
     * Sends the "start" command to FocusService; musicPlay calls it when a player exists, and
     * messages 400 and 700 call it as well.
     */
    public void startFocusService() {

        focusService.putExtra("byValue", "start");
        this.startService(focusService);

    }

    /**
     * Sends the "release" command to FocusService.
     */
    public void releaseFocusService() {
        focusService.putExtra("byValue", "release");
        this.startService(focusService);
    }

    /**
     * Steps back in the selectIp list. With iscycle 0, or 1 or 2 when isSingle is true, position
     * drops by one and wraps from -1 to the last index, so index 0 in a 5-track list goes to 4.
     * Random mode without isSingle picks 0..size-1, and single-repeat without isSingle keeps
     * position, replaying the track. A null or empty list does nothing.
     */
    public void previousMusic(boolean isSingle) {

        try {
            ArrayList<MusicIo> arrayList = musicsMap.get(selectIp);
            if (arrayList == null || arrayList.isEmpty()) {
                return;
            }
            if (iscycle == 0) {//顺序循环
                position--;
            } else if ((iscycle == 1 && isSingle) || (iscycle == 2 && isSingle)) {
                position--;
            } else if (iscycle == 2) {//随机播放
                position = (int) (Math.random() * arrayList.size());
            }

            if (position < 0) {
                position = arrayList.size() - 1;
            }
            musicIo = arrayList.get(position);

            playPosition = position;

            if (MusicFactory.musicListAdapter != null) {
                MusicFactory.musicListAdapter.notifyDataSetChanged();
            }
            if (MusicFactory.musicListAdapter2 != null) {
                MusicFactory.musicListAdapter2.notifyDataSetChanged();
            }

            if (MusicFactory.mListView != null) {
                MusicFactory.mListView.setSelection(position);
            }
            if (MusicFactory.mListView2 != null) {
                MusicFactory.mListView2.setSelection(position);
            }
            if (!"127.0.0.1".equals(selectIp)) {

                oneFile(selectIp, musicIo.getUrl(), position);
            } else {
                oneFileLocal(musicIo.getUrl(), MusicFactory.musicListAdapter != null);
            }
            isPlay = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps forward by the same rules as previousMusic but wraps past the end to 0, so index 4 in
     * a 5-track list goes to 0; the caller supplies isOpenPlayerA.
     */
    public void nextMusic(boolean isSingle, boolean isOpenPlayerA) {
        try {
            ArrayList<MusicIo> arrayList = musicsMap.get(selectIp);
            if (arrayList == null || arrayList.isEmpty()) {
                return;
            }
            if (iscycle == 0) {//顺序循环
                position++;
            } else if ((iscycle == 1 && isSingle) || (iscycle == 2 && isSingle)) {
                position++;

            } else if (iscycle == 2) {//随机播放
                // Gives 1..size, and size itself wraps to 0 below, so with 4 tracks any of 0..3
                // can follow.
                position = (int) (Math.random() * arrayList.size() + 1);

            }
            // Also resets a position left too large when selectIp changed to a shorter list.
            if (arrayList.size() <= position) {
                position = 0;
            }

            musicIo = arrayList.get(position);

            playPosition = position;

            if (MusicFactory.musicListAdapter != null) {
                MusicFactory.musicListAdapter.notifyDataSetChanged();
            }
            if (MusicFactory.musicListAdapter2 != null) {
                MusicFactory.musicListAdapter2.notifyDataSetChanged();
            }

            if (MusicFactory.mListView != null) {
                MusicFactory.mListView.setSelection(position);
            }
            if (MusicFactory.mListView2 != null) {
                MusicFactory.mListView2.setSelection(position);
            }

            if (!"127.0.0.1".equals(selectIp)) {

                oneFile(selectIp, musicIo.getUrl(), position);
            } else {
                oneFileLocal(musicIo.getUrl(), isOpenPlayerA);
            }
            isPlay = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes the player that matches curPlayIp: remote playback uses AudioPlayer and releases any
     * MediaPlayer, local playback uses MediaPlayer and releases any AudioPlayer. Focus is
     * requested only when the chosen player exists.
     */
    public void musicPlay() {
        try {
            isPause = true;
            if (!"127.0.0.1".equals(curPlayIp)) {
                if (mAudioPlayer != null) {
                    startFocusService();
                    mAudioPlayer.play();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            } else {
                if (mediaPlayer != null) {
                    startFocusService();
                    mediaPlayer.start();
                }
                if (mAudioPlayer != null) {
                    mAudioPlayer.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pauses only the player that matches curPlayIp; the other one is left as it is.
     */
    public void musicPause() {

        try {
            if (!"127.0.0.1".equals(curPlayIp)) {
                if (mAudioPlayer != null) {
                    mAudioPlayer.pause();
                }
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
