/*
 * Runs the now-playing screen for music whose playback lives in MusicActivity's static fields, and
 * drives the screen's controls. onCreate builds the views and animators, starts a one-second
 * progress loop on a Handler, then posts message 300 to MyHandler to fill in title, artist, times
 * and play state. Each tick reads the position either from the local MediaPlayer or from a counter
 * advanced by hand for playback at another address. It updates the seek bar and time labels, and
 * asks MusicActivity for the next track near the end. Clicks and MyHandler messages change the
 * shared MusicActivity flags and call its play, pause, seek and track methods, while play mode and
 * mute are kept in SpUtil preferences.
 */
package com.lannoro.vis.applications.eagvisplayer.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoro.vis.applications.eagvisplayer.R;
import com.lannoro.vis.applications.eagvisplayer.adapter.MusicListAdapter;
import com.lannoro.vis.applications.eagvisplayer.fragment.CarTerminalMusicFragment;
import com.lannoro.vis.applications.eagvisplayer.utils.MusicFactory;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.applications.eagvisplayer.utils.audio.AudioPlayer;
import com.lannoro.vis.applications.resources.model.MusicIo;
import com.lannoro.vis.applications.resources.ui.BaseActivity;
import com.lannoro.vis.applications.resources.utils.TouchDelegateUtil;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagLog;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayerActivity extends BaseActivity implements View.OnClickListener {
    //页面的handler
    public static MyHandler myHandler;
    /**
     * Static, so other classes can read it. It is true from onResume to onPause and starts true
     * before the first resume.
     */
    public static boolean isForeground = true;

    /**
     * Stays null until init creates it. Message 100 with arg1 1 sets it back to null so that init
     * builds a fresh one.
     */
    public Handler handler = null;
    Timer timer = new Timer();
    private boolean isUse = false;

    private MusicIo musicIo = null;

    //页面控件
    private ImageView listIV;
    private ImageView backIV;
    private RelativeLayout rlMusicContent;
    private LinearLayout musicListLL;
    private ListView mListView;

    private ImageView discIV;
    private ImageView needleIV;
    private ObjectAnimator mDiscAnimator;
    private ObjectAnimator mNeedleAnimator;

    private ImageView mPlayOrPauseIV;
    private ImageView lastSongIV;
    private ImageView nextSongIV;
    private ImageView loopPlayIV;
    private ImageView adjustVolumeIV;
    private TextView mMusicDurationTv;
    private TextView mMusicTotalDurationTv;

    private TextView mSongNameTV;
    private TextView mSongSingerTV;

    private SeekBar audioSeekBar;

    private MusicListAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        // Static references let other classes send messages to this page and call back into it.
        // They are overwritten by each new instance and cleared when this one is destroyed.
        MusicFactory.musicPlayerActivity = this;
        myHandler = new MyHandler();
        // The order matters: initObjectAnimator needs discIV and needleIV found by initViews, init
        // needs audioSeekBar, and refreshData does nothing unless myHandler was set just above.
        initViews();
        initObjectAnimator();
        init();
        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MusicActivity.isPlayPage = 1;
        isForeground = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    /**
     * The null check keeps repeated calls from starting a second progress loop. post runs the
     * first tick on the next pass of the main looper rather than inline.
     */
    public void init() {
        try {
            if (handler == null) {
                handler = new Handler();
                handler.post(seekBarHandler);

                // 设置滑动条的监听
                setAudioSeekBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only onStopTrackingTouch acts, so a seek happens once when the thumb is released, not while
     * dragging. The listener is registered from a worker thread, but SeekBar delivers its
     * callbacks on the UI thread.
     */
    public void setAudioSeekBar() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        try {

                            // 这里是滑动条滑动到新的位置时的回调函数，在这个里面做类似于seek的操作
                            MusicActivity.isPlay = true;
                            // At the local marker with a MediaPlayer, or at another address
                            // without mAudioPlayer, the local player is seeked and played.
                            // Otherwise the percentage is sent out through musicDataPercent.
                            if (("127.0.0.1").equals(MusicActivity.curPlayIp)) {
                                if (MusicActivity.mediaPlayer != null) {
                                    localDataPercent(seekBar);
                                    if (MusicActivity.isPlay) {
                                        EagLog.i("到底传了什么命令了，走到哪里来了setAudioSeekBar ", "2");
                                        MusicFactory.musicActivity.musicPlay();
                                    }
                                } else {
                                    musicDataPercent(seekBar);
                                }
                            } else if (MusicActivity.mAudioPlayer != null) {
                                musicDataPercent(seekBar);

                            } else {
                                localDataPercent(seekBar);
                                if (MusicActivity.isPlay) {
                                    EagLog.i("到底传了什么命令了，走到哪里来了setAudioSeekBar ", "1");
                                    MusicFactory.musicActivity.musicPlay();
                                }
                            }
                            // The pause icon is shown whichever branch ran, since each one ends in
                            // playback.
                            mPlayOrPauseIV.setImageResource(R.mipmap.ic_music_pause);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // 滑动条的进度改变时的回调
                    }

                });
            }
        }).start();
    }

    // 本地百分比
    private void localDataPercent(SeekBar seekBar) {
        try {
            if (MusicActivity.mediaPlayer != null) {
                // The multiplication comes before the division to keep precision, e.g. a duration
                // of 240000 ms at progress 25 gives 240000*25/100 = 60000 ms. The int product
                // stays in range for durations up to about 21,474,836 ms.
                int position = MusicActivity.mediaPlayer.getDuration()
                        * seekBar.getProgress() / 100;
                MusicActivity.mediaPlayer.seekTo(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 音令百分比
    private void musicDataPercent(SeekBar seekBar) {
        try {
            // Clearing the flag stops musicDataProgress from advancing positionExt while the new
            // position is sent.
            AudioPlayer.isPlay = false;
            // The URL is looked up in the list for curPlayIp at MusicActivity.position. A missing
            // list or index throws, and the catch below then sends nothing.
            String musicUrl = MusicActivity.musicsMap.get(MusicActivity.curPlayIp).get(MusicActivity.position).getUrl();
            int progress = seekBar.getProgress();

            int duration = MusicActivity.duration;
            // The new head position is in milliseconds, e.g. progress 50 of a 200000 ms track
            // gives 100000 ms. toTime2 turns that into 100 seconds for sentPercent.
            MusicActivity.playbackHeadPositionExt = progress * duration / 100;
            int time = toTime2(MusicActivity.playbackHeadPositionExt);
            audioSeekBar.setProgress(progress);
            MusicFactory.musicActivity.sentPercent(MusicActivity.curPlayIp, musicUrl, MusicActivity.position, time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 本地进度
    int countLocal = 0;

    /**
     * The progress is truncated to a whole percent, e.g. 59500 of 60000 ms gives 99.1, which
     * becomes 99. A zero duration makes the float division NaN, which becomes 0, or infinite,
     * which becomes Integer.MAX_VALUE and so counts as finished.
     */
    private void localDataProgress() {
        try {
            if (MusicActivity.mediaPlayer != null) {
                int playbackHeadPosition = MusicActivity.mediaPlayer.getCurrentPosition();
                int duration = MusicActivity.mediaPlayer.getDuration();
                int progress = (int) ((playbackHeadPosition * 1.0f / duration) * 100);
                audioSeekBar.setProgress(progress);
                EagLog.e("progress", "progress-local-----------------:" + progress + "   " + MusicActivity.mediaPlayer.getCurrentPosition() + "   " + duration);
                // A track can sit at 99 for several ticks. Within the last 1000 ms it counts as
                // finished, and otherwise the fourth tick at 99 forces the switch. countLocal is
                // reset only here and by message 300.
                if (progress == 99) {
                    countLocal++;
                    if (duration - playbackHeadPosition <= 1000) {
                        progress = 100;
                    }
                    EagLog.e("progress", "countLocal-----------------:" + countLocal);
                }
                if (progress >= 100 || countLocal == 4) {
                    EagLog.e("progress", "下一首开始-----------------:" + progress);
                    countLocal = 0;
                    // The first argument is false here, while the next button passes true.
                    MusicFactory.musicActivity.nextMusic(false, true);
                }
                mMusicDurationTv.setText(toTime(MusicActivity.mediaPlayer.getCurrentPosition()));
                mMusicTotalDurationTv.setText(toTime(MusicActivity.mediaPlayer.getDuration()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 音令进度
    int count = 0;

    private void musicDataProgress() {

        try {
            // The remote position is the seek offset plus a counter that this method advances
            // itself. The value used in this tick is read before the 1010 ms step below.
            int playbackHeadPosition = MusicActivity.positionExt + MusicActivity.playbackHeadPositionExt;
            EagLog.e("playbackHeadPosition", "playbackHeadPosition:" + playbackHeadPosition);
            int duration = MusicActivity.duration;
            if (AudioPlayer.isPlay) {
                // The counter moves only while AudioPlayer.isPlay is set, so pausing or seeking
                // freezes it.
                MusicActivity.positionExt += 1010;
                EagLog.e("duration", "duration:" + duration);

                int progress = (int) ((playbackHeadPosition * 1.0f / duration) * 100);
                EagLog.e("progress", "progress-----------------:" + progress);
                // This uses the same end rule as localDataProgress: the last 1000 ms, or the
                // fourth tick at 99 counted in count. Message 300 sets count to 1, so after a
                // refresh three such ticks are enough.
                if (progress == 99) {
                    count++;
                    if (duration - playbackHeadPosition <= 1000) {
                        progress = 100;
                    }
                }

                if (progress >= 100 || count == 4) {
                    AudioPlayer.isPlay = false;
                    count = 0;
                    MusicActivity.positionExt = 0;
                    MusicFactory.musicActivity.nextMusic(false, true);
                    // Pinning the position to the duration makes the bar and the time show the end
                    // for this last tick.
                    playbackHeadPosition = duration;
                }
                // The formatted times are stored in MusicActivity and shown below on every tick,
                // so while paused the last values stay on screen.
                MusicActivity.datePlay = toTime(playbackHeadPosition);
                MusicActivity.dateTotal = toTime(duration);
            }
            // The bar is recomputed outside the isPlay block, so a seek made while paused still
            // moves it.
            int progress = (int) ((playbackHeadPosition * 1.0f / duration) * 100);
            audioSeekBar.setProgress(progress);
            mMusicDurationTv.setText(MusicActivity.datePlay);
            mMusicTotalDurationTv.setText(MusicActivity.dateTotal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //进度条的handler
    Runnable seekBarHandler = new Runnable() {
        @Override
        public void run() {
            try {
                // 每秒刷新一次播放进度
                if (!("127.0.0.1").equals(MusicActivity.curPlayIp)) {
                    // 音令设备
                    if (MusicActivity.mAudioPlayer != null) {
                        musicDataProgress();
                    } else {
                        localDataProgress();
                    }
                } else {
                    if (MusicActivity.mediaPlayer != null) {
                        // 本地播放
                        localDataProgress();
                    } else {
                        musicDataProgress();

                    }
                }
                // Reposting keeps a one-second loop alive. It is started by init and stopped by
                // removeCallbacks in message 100 and in onDestroy.
                handler.postDelayed(seekBarHandler, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //格式化时间
    public String toTime(int time) {
        int s, m, h;
        time /= 1000;// 除去毫秒
        s = time % 60;
        m = time / 60;
        h = time / 3600;
        return String.format("%02d:%02d", m % 60, s);
    }

    // 返回秒
    public int toTime2(int time) {
        int s, m, h;
        time /= 1000;// 除去毫秒
        s = time % 60;
        m = time / 60;
        h = time / 3600;
        time = m % 60 * 60 + s;
        return time;
    }

    //刷新页面发送的消息
    public void refreshData() {
        if (myHandler != null) {
            try {
                Message msg = new Message();
                msg.what = 300;
                Messenger me = new Messenger(myHandler);
                me.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    class RequestTimerTask extends TimerTask {
        @Override
        public void run() {
            isUse = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress loop, the timer and the endless disc turn stop with the page, and the
        // static references are cleared unless a newer page has already taken them.
        if (handler != null) {
            handler.removeCallbacks(seekBarHandler);
        }
        timer.cancel();
        mDiscAnimator.cancel();
        if (MusicFactory.musicPlayerActivity == this) {
            MusicFactory.musicPlayerActivity = null;
            myHandler = null;
            MusicFactory.musicListAdapter2 = null;
            MusicFactory.mListView2 = null;
        }
        finish();
    }

    private void initObjectAnimator() {
        // The disc turns once every 20 s at a constant speed and repeats without end until
        // pauseAnimator or onDestroy.
        mDiscAnimator = ObjectAnimator.ofFloat(discIV, "rotation", 0f, 360f);
        mDiscAnimator.setDuration(20000L);
        mDiscAnimator.setInterpolator(new LinearInterpolator());//插值器
        mDiscAnimator.setRepeatCount(ValueAnimator.INFINITE);//设置动画重复次数，这里-1代表无限


        // The needle swings from -20 to 0 degrees around its top-left corner in half a second.
        // initViews starts it at -20 so the first run does not jump.
        mNeedleAnimator = ObjectAnimator.ofFloat(needleIV, "rotation", -20f, 0f);
        needleIV.setPivotX(0);//支点位置
        needleIV.setPivotY(0);
        mNeedleAnimator.setDuration(500L);//时间长短
        mNeedleAnimator.setInterpolator(new AccelerateInterpolator());//插值器

    }

    private void playAnimator() {
        mDiscAnimator.start();
        mNeedleAnimator.start();

    }

    private void pauseAnimator() {
        // end() sets the disc to its end value of 360 degrees, which looks the same as 0.
        mDiscAnimator.end();
        // Calling end() right after reverse() finishes the reversed run at once, so the needle
        // snaps back to -20 degrees without animating.
        mNeedleAnimator.reverse();
        mNeedleAnimator.end();
    }

    //接收并处理命令的Handler
    public class MyHandler extends Handler {
        MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 100://此命令是关闭handler的定时器
                        EagLog.e("瞎放音乐到什么地方了MusicPlayerActivity", "上一个来过的地方是哪里" + msg.what);
                        if (handler != null) {
                            handler.removeCallbacks(seekBarHandler);
                            // Only arg1 1 restarts the loop. Any other value leaves progress
                            // updates stopped, and if handler is already null nothing happens.
                            if (msg.arg1 == 1) {
                                handler = null;
                                init();
                            }
                        }
                        break;
                    case 200://切换播放模式
                        switchData();
                        break;
                    case 300://刷新播放页面
                        if (MusicActivity.isPlay) {
                            playAnimator();
                            mPlayOrPauseIV.setImageResource(R.mipmap.ic_music_pause);
                        } else {
                            pauseAnimator();
                            mPlayOrPauseIV.setImageResource(R.mipmap.ic_music_play);
                        }


                        //播放模式
                        int iscycle = MusicActivity.iscycle;

                        musicIo = MusicActivity.musicIo;
                        if (musicIo != null) {
                            mMusicDurationTv.setText(toTime(0));
                            // The track time is parsed as milliseconds. A null or non-numeric
                            // value throws, and the outer catch then skips the title, artist,
                            // forwarding and counter resets.
                            mMusicTotalDurationTv.setText(toTime(Integer.parseInt(musicIo.getTime())));
                            String title = musicIo.getTitle();
                            // The literal goes first in each equals, so a null title reaches the
                            // null test without throwing.
                            if ("<unknown>".equals(title) || "".equals(title) || title == null) {
                                title = "未知歌曲";
                            }
                            mSongNameTV.setText(title);

                            String artist = musicIo.getArtist();
                            if ("<unknown>".equals(artist) || "".equals(artist) || artist == null) {
                                // A missing artist is taken from the text before the first "-" in
                                // the title, e.g. "Artist-Song" gives "Artist", while "-Song"
                                // gives an empty string.
                                if (title.indexOf("-") != -1) {
                                    String[] split = title.split("-");
                                    artist = split[0];
                                } else {
                                    artist = "未知歌手";
                                }
                            }
                            mSongSingerTV.setText(artist);
                            try {
                                Message msg2 = new Message();
                                msg2.what = 300;
                                msg2.obj = title;
                                // The resolved title is forwarded as message 300 to
                                // CarTerminalMusicFragment's handler.
                                Messenger me = new Messenger(CarTerminalMusicFragment.myHandler);
                                me.send(msg2);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        countLocal = 0;
                        count = 1;
                        break;
                    case 400://播放/暂停
                        // Unlike the click handler, this case acts on the current isPlay without
                        // flipping it. It uses the same pairing: isPause true with musicPlay, and
                        // false with musicPause.
                        if (MusicActivity.isPlay) {
                            EagLog.i("到底传了什么命令了，走到哪里来了1", "handle400");
                            MusicActivity.isPause = true;
                            MusicFactory.musicActivity.musicPlay();
                            mPlayOrPauseIV.setImageResource(R.mipmap.ic_music_pause);
                        } else {
                            EagLog.i("到底传了什么命令了，走到哪里来了2", "handle400");
                            MusicActivity.isPause = false;
                            MusicFactory.musicActivity.musicPause();
                            mPlayOrPauseIV.setImageResource(R.mipmap.ic_music_play);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.iv_play_pause) {
            // The play button flips isPlay before calling MusicActivity, so the service side sees
            // the new state.
            if (MusicActivity.isPlay) {
                //播放暂停
                MusicActivity.isPlay = false; //告诉服务现在的播放状态
                MusicActivity.isPause = false;
                MusicFactory.musicActivity.musicPause();
                mPlayOrPauseIV.setImageResource(R.mipmap.ic_music_play);
                pauseAnimator();
            } else {
                MusicActivity.isPlay = true;
                MusicActivity.isPause = true;
                MusicFactory.musicActivity.musicPlay();
                mPlayOrPauseIV.setImageResource(R.mipmap.ic_music_pause);
                playAnimator();
            }
        } else if (view.getId() == R.id.iv_last) {
            MusicFactory.musicActivity.previousMusic(true);
        } else if (view.getId() == R.id.iv_next) {
            MusicFactory.musicActivity.nextMusic(true, true);
        } else if (view.getId() == R.id.iv_loop) {
            switchData();
        } else if (view.getId() == R.id.iv_volume) {
            // isVoiceMode 0 means muted and 1 means unmuted. Any other value matches neither
            // branch, but it is still saved below.
            if (MusicActivity.isVoiceMode == 0) {
                //取消静音
                silentSwitchOff();
                MusicActivity.isVoiceMode = 1;
                adjustVolumeIV.setImageResource(R.mipmap.ic_music_volume);
            } else if (MusicActivity.isVoiceMode == 1) {//全静音
                silentSwitchOn();
                MusicActivity.isVoiceMode = 0;
                adjustVolumeIV.setImageResource(R.mipmap.ic_music_volume_no);
                EagvisApplication.EagToast(getString(R.string.mute), Toast.LENGTH_SHORT);
            }
            // Saving the mode lets initViews restore it the next time the page opens.
            SpUtil.putInt(MusicPlayerActivity.this, "isVoiceMode", MusicActivity.isVoiceMode);
        }
    }

    private void silentSwitchOn() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // The music stream is muted system-wide, so the mute stays in effect after this page
            // closes until it is toggled again.
            am.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    private void silentSwitchOff() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    private void showMusicList() {
        if (musicListLL.getVisibility() == View.GONE) {
            musicListLL.setVisibility(View.VISIBLE);
        } else {
            musicListLL.setVisibility(View.GONE);
        }
    }

    /**
     * It is filled in initViews and read by the list's item click handler.
     */
    ArrayList<? extends MusicIo> list = null;

    private void initViews() {
        backIV = findViewById(R.id.iv_back);
        backIV.setOnClickListener(this);
        rlMusicContent = findViewById(R.id.rl_music_content);
        rlMusicContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the main content area always hides the list, whereas the list button
                // toggles it.
                musicListLL.setVisibility(View.GONE);
            }
        });
        listIV = findViewById(R.id.iv_list);
        listIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMusicList();
                if (mListView != null) {
                    //定位到position位置
                    mListView.setSelection(MusicActivity.position);
                }
            }
        });

        discIV = findViewById(R.id.iv_disc_backgound);
        needleIV = findViewById(R.id.iv_needle);
        needleIV.setRotation(-20);

        mPlayOrPauseIV = findViewById(R.id.iv_play_pause);
        mPlayOrPauseIV.setOnClickListener(this);
        lastSongIV = findViewById(R.id.iv_last);
        lastSongIV.setOnClickListener(this);
        nextSongIV = findViewById(R.id.iv_next);
        nextSongIV.setOnClickListener(this);
        loopPlayIV = findViewById(R.id.iv_loop);
        // The tap area of the small mode and volume icons grows by 50 on each side through
        // TouchDelegateUtil.
        TouchDelegateUtil.expandViewTouchDelegate(loopPlayIV, 50, 50, 50, 50);
        loopPlayIV.setOnClickListener(this);
        adjustVolumeIV = findViewById(R.id.iv_volume);
        TouchDelegateUtil.expandViewTouchDelegate(adjustVolumeIV, 50, 50, 50, 50);
        adjustVolumeIV.setOnClickListener(this);

        audioSeekBar = findViewById(R.id.seek_bar_music);
        mMusicDurationTv = findViewById(R.id.tv_music_current_time);
        mMusicTotalDurationTv = findViewById(R.id.tv_music_total_time);

        mSongNameTV = findViewById(R.id.tv_song_name);
        mSongSingerTV = findViewById(R.id.tv_song_singer);

        Map<String, ArrayList<MusicIo>> musicsMap = MusicActivity.musicsMap;
        // The list shown is the one for selectIp, which can differ from curPlayIp. A missing entry
        // becomes an empty list so the adapter always gets one.
        list = musicsMap.get(MusicActivity.selectIp);
        if (list == null) {
            list = new ArrayList<>();
        }

        musicListLL = findViewById(R.id.ll_music_list);
        mAdapter = new MusicListAdapter(MusicPlayerActivity.this, list, true);// 这儿定义mAdapter为全局变量
        mListView = findViewById(R.id.lv_music_list);
        mListView.setAdapter(mAdapter);

        // These statics let the music page reach this list. onDestroy clears them only if this
        // page still owns them.
        MusicFactory.musicListAdapter2 = mAdapter;// 传递到音乐页面
        MusicFactory.mListView2 = mListView;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // 记录点击位置并刷新列表
                MusicActivity.playPosition = position;
                mAdapter.notifyDataSetInvalidated();
                MusicFactory.musicListAdapter.notifyDataSetInvalidated();
                MusicActivity.musicIo = list.get(position);


                // Only at another address is curPlayIp moved to selectIp before oneFile sends the
                // track there. The local branch leaves curPlayIp as it was.
                if (!("127.0.0.1").equals(MusicActivity.selectIp)) {
                    MusicActivity.curPlayIp = MusicActivity.selectIp;
                    MusicFactory.musicActivity.oneFile(MusicActivity.selectIp, MusicActivity.musicIo.getUrl(), position);
                } else {
                    MusicFactory.musicActivity.oneFileLocal(MusicActivity.musicIo.getUrl(), true);
                }
                MusicActivity.position = position;
                MusicActivity.isPlay = true;
                mListView.setSelection(position);
            }
        });

        // Defaults are 0 for the play mode and 1 for the voice mode. The writes below store a
        // value only when it equals its default, so a first launch records both defaults.
        MusicActivity.iscycle = SpUtil.getInt(this, "iscycle", 0);
        MusicActivity.isVoiceMode = SpUtil.getInt(this, "isVoiceMode", 1);
        if (MusicActivity.iscycle == 0) {
            SpUtil.putInt(MusicPlayerActivity.this, "iscycle", MusicActivity.iscycle);
        }
        if (MusicActivity.isVoiceMode == 1) {
            SpUtil.putInt(MusicPlayerActivity.this, "isVoiceMode", MusicActivity.isVoiceMode);
        }

        if (MusicActivity.iscycle == 0) {
            loopPlayIV.setImageResource(R.mipmap.ic_music_order);
        } else if (MusicActivity.iscycle == 1) {
            loopPlayIV.setImageResource(R.mipmap.ic_music_single);
        } else if (MusicActivity.iscycle == 2) {
            loopPlayIV.setImageResource(R.mipmap.ic_music_loop);
        }
        // The saved mute state is applied to the system music stream each time the page is
        // created, not only shown on the icon.
        if (MusicActivity.isVoiceMode == 0) {
            //全静音
            silentSwitchOn();
            adjustVolumeIV.setImageResource(R.mipmap.ic_music_volume_no);

        } else if (MusicActivity.isVoiceMode == 1) {
            //切换非全静音
            silentSwitchOff();
            adjustVolumeIV.setImageResource(R.mipmap.ic_music_volume);
        }
    }


    /**
     * 切换播放模式
     */
    public void switchData() {
        // The null check stops message 200 from touching views before initViews has run.
        try {
            if (loopPlayIV != null) {
                String description = "";
                // The mode cycles 0 to 1 to 2 and back to 0. A value outside that range matches no
                // branch, so an empty toast is shown and the unchanged value is saved.
                if (MusicActivity.iscycle == 0) {
                    description = "单曲循环";
                    MusicActivity.iscycle = 1;
                    loopPlayIV.setImageResource(R.mipmap.ic_music_single);
                } else if (MusicActivity.iscycle == 1) {
                    description = "随机播放";
                    MusicActivity.iscycle = 2;
                    loopPlayIV.setImageResource(R.mipmap.ic_music_loop);
                } else if (MusicActivity.iscycle == 2) {
                    description = "顺序播放";
                    MusicActivity.iscycle = 0;
                    loopPlayIV.setImageResource(R.mipmap.ic_music_order);
                }
                EagvisApplication.EagToast(description, Toast.LENGTH_SHORT);//播放模式的名称
                SpUtil.putInt(this, "iscycle", MusicActivity.iscycle);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
