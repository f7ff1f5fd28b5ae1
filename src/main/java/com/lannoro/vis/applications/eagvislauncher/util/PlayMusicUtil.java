/*
 * Static helpers that step back, step forward and toggle play or pause for whichever source a
 * MusicInfo names. isUseAudioManagerKey picks a route from the package name: the in-app
 * MusicActivity player, media key events sent through AudioManager, a shell "input keyevent"
 * command, or the MediaControllerCompat of an active media session whose package matches.
 * findMediaControl reads the session manager and listener component stored by the two setters, so
 * these must be called first. checkNotificationPermission opens the notification listener settings
 * when this app is not enabled, which reading active sessions depends on.
 */
package com.lannoro.vis.applications.eagvislauncher.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.lannoro.vis.applications.eagvislauncher.model.MusicInfo;
import com.lannoro.vis.applications.eagvisplayer.ui.MusicActivity;
import com.lannoro.vis.applications.eagvisplayer.utils.MusicFactory;
import com.lannoro.vis.applications.resources.skinfunction.skin.SkinInit;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is static, so the session manager, the listener component and isPlay are shared by
 * all callers in the process.
 */
public class PlayMusicUtil {
    //  此服务的包名
    private static final String SERVICECMD = "com.android.music.musicservicecommand";
    //  命令名称
    private static final String CMDNAME = "command";
    //  命令 上一首
    private static final String CMDPREVIOUS = "previous";
    //  命令 下一首
    private static final String CMDNEXT = "next";
    //  命令 播放和暂停切换
    private static final String CMDTOGGLEPAUSE = "togglepause";
    private static final String CMDSTOP = "stop";
    private static final String CMDPAUSE = "pause";
    //  给 audioManager 传递消息 下一首
    private static final String NEXT_ACTION = SERVICECMD + "." + CMDNEXT;
    //  给 audioManager 传递消息 播放和暂停
    private static final String TOGGLEPAUSE_ACTION = SERVICECMD + "." + CMDTOGGLEPAUSE;
    //  给 audioManager 传递消息 上一首
    private static final String PREVIOUS_ACTION = SERVICECMD + "." + CMDPREVIOUS;
    public static AudioManager vAudioManage;
    private static final String PAUSE_ACTION = SERVICECMD + "." + CMDPAUSE;
    /**
     * Play state as last assumed by this class rather than read from a player. previousMusic and
     * nextMusic set it true, pauseMusic sets it false, and playOrPause flips it on routes 0 and 2.
     * Route 2 also reads it to choose between the pause key and the play key.
     */
    public static boolean isPlay;
    /**
     * Passed to getActiveSessions in findMediaControl; the session list can only be read when this
     * component is an enabled notification listener.
     */
    private static ComponentName mNotifyReceiveService;            //  QQ,酷狗等 控制监听类
    private static MediaSessionManager mediaSessionManager;   //  MediaSession管理器


    /**
     * Must be called before findMediaControl. Otherwise the null manager throws inside that
     * method's try block and it returns null.
     */
    public static void setMediaSessionManager(MediaSessionManager sessionManager){
        mediaSessionManager=sessionManager;
    }
    public static void setmNotifyReceiveService(ComponentName componentName){
        mNotifyReceiveService=componentName;
    }

    /**
     * 用于判断是否获取了通知权限
     */
    public static void checkNotificationPermission(Activity activity) {
        // Every exception is swallowed, so a failed lookup or a failed settings launch leaves the
        // caller unaffected.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String pkgName = activity.getPackageName();
                // The setting holds flattened component names joined by colons, such as
                // "a/b.C:d/e.F". Each one is parsed and only its package is compared with this
                // app's package.
                String flat = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
                boolean enabled = false;
                // A null or empty setting means no listener is enabled, so enabled stays false and
                // the settings screen opens.
                if (!TextUtils.isEmpty(flat)) {
                    final String[] names = flat.split(":");
                    for (int i = 0; i < names.length; i++) {
                        final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                        if (cn != null) {
                            if (TextUtils.equals(pkgName, cn.getPackageName())) {
                                enabled = true;
                            }
                        }
                    }
                }
                // Only opens the settings screen; the method returns without waiting for the
                // user's choice.
                if (!enabled) {
                    //  没有获得通知权限
                    activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * 音乐的暂停
     */
    public static void pauseMusic(Activity activity, MusicInfo musicInfo) {
        isUseAudioManagerKey(musicInfo);
        isPlay = false;
        // Every source gets the same shell pause key. An IOException is ignored, and isPlay is
        // already false before the command runs.
        try {
            //通过 input 命令模拟暂停按键
            Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_MEDIA_PAUSE);
            isPlay = false;
        } catch (IOException e) {
        }
    }
    /**
     * Launches MusicActivity only while MusicActivity.ISONE is true; callers set that flag just
     * before calling when no in-app player exists.
     */
    private static void MusicService(Activity activity){
        //启动音乐播放
        if (MusicActivity.ISONE) {
            activity.startActivity(new Intent(activity, MusicActivity.class));
        }
    }
    /**
     * 上一首
     */
    public static void previousMusic(Activity activity, MusicInfo musicInfo,ImageView imageView) {
        Log.i("点击事件分类", "next->pkgName:nextMusic5555");
        int keyCode = isUseAudioManagerKey(musicInfo);
        switch (keyCode) {
            // ISONE is set before the launch, so on the same tap the !ISONE check below is false
            // and no direct call is made while musicActivity is still null. A tap with no player
            // therefore only opens it, and a later tap reaches the running player.
            case 0:
                //默认
                Log.i("点击事件分类", "previousMusic->pkgName:nextMusicttt9999");
                if(MusicFactory.musicActivity==null){
                    MusicActivity.ISONE =true;
                    MusicService(activity);
                }
                if(!MusicActivity.ISONE){
                    MusicFactory.musicActivity.previousMusic(false);
                    SkinInit.getInstance().setPlayImgview(activity, imageView);
                }

                break;
            case 1:
                //qq音乐
                AudioManager vAudioManager = (AudioManager) activity.getSystemService(
                        Context.AUDIO_SERVICE);

                // A full press needs ACTION_DOWN followed by ACTION_UP; AudioManager hands both to
                // the session currently receiving media buttons.
                vAudioManager.dispatchMediaKeyEvent(new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                vAudioManager.dispatchMediaKeyEvent(new KeyEvent(
                        KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                break;
            case 2:
                // exec starts the shell command without waiting for it to finish, and an
                // IOException is dropped.
                try {
                    //通过 input 命令模拟按键
                    Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                } catch (IOException e) {
                }
                break;
            case 3:
                //其余音乐
                MediaControllerCompat mCompat = findMediaControl(activity, musicInfo);
                if (mCompat != null) {
                    Log.i("TAG", "lastMusic->pkgName:" + mCompat.getPackageName());
                    boolean isLastCmdUp = mCompat.dispatchMediaButtonEvent(
                            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
                    );
                    boolean isLastCmdDown = mCompat.dispatchMediaButtonEvent(
                            new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
                    );
                    // Falls back to transport controls when either half of the key press reports
                    // it was not handled.
                    if (!(isLastCmdUp && isLastCmdDown)) {
                        MediaControllerCompat.TransportControls transportControls = mCompat.getTransportControls();
                        if (transportControls != null) {
                            transportControls.skipToPrevious();
                        }
                    }
                }
                break;
        }
        // Set after every route, including a route-3 call where no controller was found.
        isPlay = true;
    }

    /**
     * 下一首
     */
    public static void nextMusic(Activity activity, MusicInfo musicInfo,ImageView imageView) {
        // Same four routes as previousMusic, with the next-track key and the player's nextMusic.
        int keyCode = isUseAudioManagerKey(musicInfo);
        switch (keyCode) {
            case 0:
                //默认
                if(MusicFactory.musicActivity==null){
                    MusicActivity.ISONE =true;
                    MusicService(activity);
                }
                if(!MusicActivity.ISONE){
                    MusicFactory.musicActivity.nextMusic(false, false);
                    SkinInit.getInstance().setPlayImgview(activity, imageView);
                }

                break;
            case 1:
                //qq音乐
                AudioManager vAudioManager = (AudioManager) activity.getSystemService(
                        Context.AUDIO_SERVICE);

                vAudioManager.dispatchMediaKeyEvent(new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
                vAudioManager.dispatchMediaKeyEvent(new KeyEvent(
                        KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
                break;
            case 2:
                try {
                    //通过 input 命令模拟按键
                    Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_MEDIA_NEXT);
                } catch (IOException e) {
                }
                break;
            case 3:
                //其余音乐
                MediaControllerCompat nCompat = findMediaControl(activity, musicInfo);
                if (nCompat != null) {
                    Log.i("TAG", "nextMusic->pkgName:" + nCompat.getPackageName());
                    boolean isLastCmdUp = nCompat.dispatchMediaButtonEvent(
                            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)
                    );
                    boolean isLastCmdDown = nCompat.dispatchMediaButtonEvent(
                            new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)
                    );
                    if (!(isLastCmdUp && isLastCmdDown)) {
                        MediaControllerCompat.TransportControls transportControls = nCompat.getTransportControls();
                        if (transportControls != null) {
                            transportControls.skipToNext();
                        }
                    }
                }
                break;
        }
        isPlay = true;
    }

    /**
     * 播放和暂停
     * 直接选择播放状态进行暂停
     * 音乐的暂停
     */
    public static void playOrPause(Activity activity, MusicInfo musicInfo,ImageView imageView) {
        int vKeycode = isUseAudioManagerKey(musicInfo);//判断使用哪种方式控制音乐
        switch (vKeycode) {
            case 0:
                //默认,无音乐则开启音乐
                if(MusicFactory.musicActivity==null){
                    MusicActivity.ISONE =true;
                    MusicService(activity);
                }
                Log.i("点击事件分类", "playOrPause->pkgName:" + "nextMusibbbb");
                if(!MusicActivity.ISONE){
                    // Toggles the in-app player from its own isPlay flag, keeps its isPause flag
                    // opposite, mirrors the result into this class's isPlay and updates the icon
                    // only when an ImageView is given.
                    if (MusicFactory.musicActivity.isPlay) {
                        MusicFactory.musicActivity.isPlay = false;
                        MusicFactory.musicActivity.isPause=true;
                        MusicFactory.musicActivity.musicPause();
                        isPlay=false;
                        if (imageView != null) {
                            SkinInit.getInstance().setPauseImgview(activity, imageView);
                        }
                    } else {
                        MusicFactory.musicActivity.isPlay = true;
                        MusicFactory.musicActivity.isPause = false;
                        MusicFactory.musicActivity.musicPlay();
                        isPlay=true;
                        if (imageView != null) {
                            SkinInit.getInstance().setPlayImgview(activity, imageView);
                        }
                    }
                }

                break;
            case 1:
                //qq音乐
                isPlay = true;
                AudioManager vAudioManager = (AudioManager) activity.getSystemService(
                        Context.AUDIO_SERVICE);
                vAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
                vAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
                break;
            case 2:
                try {
                    // The cached flag picks an explicit key: playing sends the pause key,
                    // otherwise the play key, and then flips. If exec throws, the assignment is
                    // skipped and isPlay keeps its old value.
                    if (isPlay) {
                        Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_MEDIA_PAUSE);
                        isPlay = false;
                    } else {
                        Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_MEDIA_PLAY);
                        isPlay = true;
                    }
                } catch (IOException e) {
                }
                break;
            case 3:
                //其余音乐
                MediaControllerCompat pCompat = findMediaControl(activity, musicInfo);
                // musicInfo is non-null here because isUseAudioManagerKey returns 3 only for a
                // non-null musicInfo.
                boolean musicState = musicInfo.isMusicState();
                if (pCompat != null) {
                    Log.i("TAG", "playOrPause->pkgName:" + pCompat.getPackageName());
                    // 通过dispatch一个按键事件来控制音乐播放状态
                    boolean isDispatchDown = pCompat.dispatchMediaButtonEvent(
                            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
                    );
                    boolean isDispatchUp = pCompat.dispatchMediaButtonEvent(
                            new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
                    );
                    //按键事件未成功时,直接调用transportControl的pause或者play
                    if (!(isDispatchDown && isDispatchUp)) {
                        MediaControllerCompat.TransportControls transportCompat = pCompat.getTransportControls();
                        if (transportCompat != null) {
                            // The fallback trusts MusicInfo's reported state, pausing when it says
                            // playing. This route does not update isPlay.
                            if (musicState) {
                                transportCompat.pause();
                            } else {
                                transportCompat.play();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns 0 when musicInfo is null and 1 for one specific package name. Every other name,
     * including the second listed case, falls through to default and gets 3. For example, a player
     * package not named in the switch yields 3.
     */
    private static int isUseAudioManagerKey(MusicInfo musicInfo) {
        int mType = 0;
        if (musicInfo != null) {
            switch (musicInfo.getPkgName()) {
                case "com.tencent.qqmusic":
                    mType = 1;
                    break;
                case "com.kugou.android":
                default:
                    mType = 3;
                    break;
            }
        }
        Log.i("点击事件分类", "playOrPause->pkgName:" + mType);
        return mType;
    }

    /**
     * On API 21 and above, walks the active sessions visible through the listener component and
     * wraps each in a MediaControllerCompat. It returns the first whose package equals musicInfo's
     * package name. Any exception, such as a null manager or a SecurityException from
     * getActiveSessions when the listener is not enabled, is printed and the method returns null.
     * On older versions it always returns null.
     */
    public static MediaControllerCompat findMediaControl(Activity activity,MusicInfo musicInfo) {
        //兼容包:android.support.v4.media.session.MediaControllerCompat与系统提供的MediaController具有一致的功能
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List mediaController = mediaSessionManager.getActiveSessions(mNotifyReceiveService);
                Iterator iterator = mediaController.iterator();
                while (iterator.hasNext()) {
                    MediaController mController = (MediaController) iterator.next();
                    MediaControllerCompat mCompat = new MediaControllerCompat(activity, MediaSessionCompat.Token.fromToken(mController.getSessionToken()));
                    String vCntPkgName = musicInfo.getPkgName();
                    // The comparison is exact, so a session from another package with a similar
                    // name is skipped.
                    if (vCntPkgName.equals(mCompat.getPackageName())) {
                        return mCompat;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
