/*
 * Drives the music player the way other parts of the program start it: the home tile through
 * GetApps.startApp(2), a file manager's ACTION_VIEW, the home media strip, LocalDataService called
 * directly, and a connected Phone that serves its own track. setUp resets the player's static
 * fields and the client registries, because Robolectric runs the tests in one JVM. tearDown
 * disconnects, raises AudioPlayer's exit flag and stops listening. Songs are 1 MiB empty files
 * whose durations are registered with the metadata-retriever and media-player shadows. Waits go
 * through await, which runs the looper and started services, or through poll, which leaves the
 * looper's clock alone.
 */
package com.lannoro.vis.applications.eagvisplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.support.v4.content.FileProvider;

import com.lannoro.start.Host;
import com.lannoro.stubs.Phone;
import com.lannoro.vis.applications.eagvislauncher.ui.MainActivity;
import com.lannoro.vis.applications.eagvisplayer.service.LocalDataService;
import com.lannoro.vis.applications.eagvisplayer.ui.MusicActivity;
import com.lannoro.vis.applications.eagvisplayer.ui.MusicPlayerActivity;
import com.lannoro.vis.applications.eagvisplayer.utils.MusicFactory;
import com.lannoro.vis.applications.eagvisplayer.utils.audio.AudioPlayer;
import com.lannoro.vis.applications.resources.model.MusicIo;
import com.lannoro.vis.applications.resources.skinfunction.skin.SkinInit;
import com.lannoro.vis.applications.resources.utils.GetApps;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.common.EagvisEnum.ExecutorType;
import com.lannoro.vis.entity.MessageHeaderEntity;
import com.lannoro.vis.services.communicationservice.CommunicationUtils;
import com.lannoro.vis.utils.SocketManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The music player started as the program starts it: from the home screen's tile, the file manager and the media strip. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicPlayerTest.StartedIntents.class)
public class MusicPlayerTest {
    /** The system hands a started service the intent as it was at startService; Robolectric keeps the caller's object, which the player changes and sends again. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class StartedIntents extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            // The copy is taken at the call, so each onStartCommand sees the extras the intent
            // held when that start was asked for.
            return super.startService(new Intent(service));
        }
    }

    private final EagvisApplication app = EagvisApplication.getInstance();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Only the phone-music test sets this, so tearDown checks it for null.
     */
    private Phone phone;

    @Before
    public void setUp() {
        CommunicationUtils.Clients.clear();
        CommunicationUtils.COMMAND_RECEIVERS.clear();
        Host.prepare(app);
        // FileProvider caches path strategies per authority in this static map, and the open-with
        // test needs one built for this test's application.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // A new process: the player's statics as loaded.
        MusicActivity.musicsMap = new HashMap<>();
        // The car's own list is both selected and playing at start, keyed by this address in
        // musicsMap.
        MusicActivity.selectIp = MusicActivity.curPlayIp = "127.0.0.1";
        MusicActivity.isPlay = false;
        MusicActivity.position = MusicActivity.iscycle = 0;
        MusicActivity.isOnLine = MusicPlayerActivity.isForeground = true;
        MusicActivity.mediaPlayer = null;
        MusicActivity.mAudioPlayer = null;
        AudioPlayer.isPlay = false;
        MusicActivity.index = 0;
        MusicPlayerActivity.myHandler = null;
        MusicActivity.musicIo = null;
        MusicFactory.musicActivity = null;
    }

    @After
    public void tearDown() {
        if (phone != null) phone.disconnect();
        AudioPlayer.mThreadExitFlag = true;
        SocketManager.getInstance().stopListen();
    }

    /**
     * Creates the file, then registers its duration twice: with the retriever, which the library
     * scan reads, and with the media player, which prepare reads. For example, 185000 ms is listed
     * as 03:05.
     */
    static File song(String name, int durationMs) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(1024 * 1024);
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the looper and the started services until the check holds (background threads scan and prepare). */
    void await(java.util.function.BooleanSupplier check) throws InterruptedException {
        // Each pass sleeps 50 ms of real time, advances the looper 100 ms, and lets Host handle
        // services started meanwhile. After 30 seconds the final assert fails.
        for (long end = System.currentTimeMillis() + 30000; !check.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle(100);
            Host.followServices(app);
        }
        assertTrue(check.getAsBoolean());
    }

    static String text(ListView list, int row, int id) {
        // Builds a fresh row with a null convertView, so it reflects the adapter's current data,
        // not a recycled view.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Sends a 390-pixel downward drag, from y 10 to 400 in two moves, the gesture the refresh
     * layout takes as a pull.
     */
    static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 60, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** Two songs on the card, then the home screen's music tile: GetApps.startApp(2) with no app chosen. */
    MusicActivity openWithTwoSongs() throws Exception {
        // The durations differ so that rows can be told apart: 185000 ms shows as 03:05 and 240000
        // ms as 04:00.
        song("Singer-Song.mp3", 185000);
        song("Band-Live.mp3", 240000);
        MusicActivity music = open();
        ListView menu = music.findViewById(R.id.lv_music_menu), tracks = music.findViewById(R.id.lv_music_list);
        await(() -> menu.getAdapter() != null && tracks.getAdapter() != null && tracks.getAdapter().getCount() == 2);
        // With no phone online the first track starts at once, in the background.
        await(() -> url(0).equals(playing()));
        return music;
    }

    /**
     * Kept static so a test can drive the lifecycle of the activity that open() built.
     */
    static ActivityController<MusicActivity> opened;

    static MusicActivity open() {
        // A plain Activity stands for the home screen; GetApps starts the player from it, and the
        // intent comes back off its shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        GetApps apps = new GetApps();
        apps.init(home);
        apps.startApp(2, null);
        opened = Robolectric.buildActivity(MusicActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        return opened.get();
    }

    @Test
    public void homeMenuAndLibraryBuiltKeptRescannedAndRefreshed() throws Exception {
        MusicActivity music = openWithTwoSongs();
        ListView menu = music.findViewById(R.id.lv_music_menu);
        ListView tracks = music.findViewById(R.id.lv_music_list);
        // No phone is online, so the source menu has only the car's own entry.
        assertEquals(1, menu.getAdapter().getCount());
        assertEquals(music.getString(R.string.vehicle_music), text(menu, 0, R.id.tv_music_menu_name));
        String rows = text(tracks, 0, R.id.music_singer) + text(tracks, 1, R.id.music_duration);
        // Scan order is not fixed: row 0's singer and row 1's duration read Singer plus 04:00 when
        // Band-Live is second, or Band plus 03:05 the other way round.
        assertTrue(rows, rows.equals("Singer04:00") || rows.equals("Band03:05"));
        // The scanned library is also saved in preferences under localMusicsList.
        assertEquals(2, SpUtil.getList2(app, "localMusicsList").size());

        // A card mounted: scanned again two seconds later.
        song("Third-Track.mp3", 200000);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        await(() -> tracks.getAdapter().getCount() == 3);
        await(() -> music.getString(R.string.scan_end).equals(ShadowToast.getTextOfLatestToast()));

        // Pulled down after a song was deleted: the list is scanned again.
        new File(Environment.getExternalStorageDirectory(), "Singer-Song.mp3").delete();
        pull(music.findViewById(R.id.refreshLayout));
        await(() -> tracks.getAdapter().getCount() == 2);
        assertEquals(music.getString(R.string.refresh_finish), ShadowToast.getTextOfLatestToast());

        // Left and come back to, while a phone's list is browsed: a card mounted rescans this car's list only.
        opened.pause().stop().restart().start().resume();
        ArrayList<MusicIo> phoneList = new ArrayList<>();
        // A phone list is installed and selected, and the mount must rescan the car's key only,
        // leaving this exact list object in place.
        MusicActivity.musicsMap.put("127.0.0.2", phoneList);
        MusicActivity.selectIp = "127.0.0.2";
        song("Fourth-Track.mp3", 210000);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        await(() -> MusicActivity.musicsMap.get("127.0.0.1").size() == 3);
        assertSame(phoneList, MusicActivity.musicsMap.get("127.0.0.2"));
    }

    static DataSource playing() {
        MediaPlayer player = MusicActivity.mediaPlayer;
        // Returns null unless a player exists and is playing, so paused and missing both compare
        // unequal to a track's URL.
        return player != null && player.isPlaying() ? shadowOf(player).getDataSource() : null;
    }

    static DataSource url(int row) {
        return DataSource.toDataSource(MusicActivity.musicsMap.get("127.0.0.1").get(row).getUrl());
    }

    @Test
    public void tapPlaysLocalTrackWithRowNotificationAndFocus() throws Exception {
        MusicActivity music = openWithTwoSongs();
        ListView tracks = music.findViewById(R.id.lv_music_list);
        tracks.performItemClick(null, 1, 1);
        await(() -> url(1).equals(playing()));
        View row = tracks.getAdapter().getView(1, null, tracks);
        assertEquals(View.VISIBLE, row.findViewById(R.id.music_effect).getVisibility());
        // The playing row shows its effect icon and a highlighted title color.
        assertEquals(Color.parseColor("#E54C3D"), ((TextView) row.findViewById(R.id.music_name)).getCurrentTextColor());
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(notes).getAllNotifications().isEmpty());
        // The notification's content text is the playing track's title.
        String shown = shadowOf(shadowOf(notes).getAllNotifications().get(0)).getContentText().toString();
        assertEquals(MusicActivity.musicsMap.get("127.0.0.1").get(1).getTitle(), shown);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        await(() -> shadowOf(audio).getLastAudioFocusRequest() != null);
        // Playback asks for transient audio focus, not permanent focus.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().durationHint);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void playerScreenShowsProgressAndDrivesTrackModeAndMute() throws Exception {
        MusicActivity music = openWithTwoSongs();
        ((ListView) music.findViewById(R.id.lv_music_list)).performItemClick(null, 1, 1);
        await(() -> url(1).equals(playing()));
        // Tapping a track also starts the player screen.
        Intent open = shadowOf(music).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<MusicPlayerActivity> page = Robolectric.buildActivity(MusicPlayerActivity.class, open).setup();
        MusicPlayerActivity player = page.get();
        // Taken before idle(10000) moves the looper clock ten seconds on, so at is where playback
        // should be afterwards.
        int at = MusicActivity.mediaPlayer.getCurrentPosition() + 10000;
        idle(10000);
        assertEquals("Band-Live.mp3 Band 04:00", text(player, R.id.tv_song_name) + " " + text(player, R.id.tv_song_singer)
                + " " + text(player, R.id.tv_music_total_time));
        // The screen reads the position once a second.
        String now = text(player, R.id.tv_music_current_time);
        // The screen reads the position once a second, so the shown time may lag at by up to 1000
        // ms.
        assertTrue(now, now.equals(player.toTime(at)) || now.equals(player.toTime(at - 1000)));
        SeekBar bar = player.findViewById(R.id.seek_bar_music);
        // The bar runs 0 to 100, and 240000 ms over 100 steps is 2400 ms per step; for example, at
        // 12000 the progress is 5, within 1.
        assertEquals(at / 2400, bar.getProgress(), 1);

        player.findViewById(R.id.iv_play_pause).performClick();
        assertEquals(null, playing());
        player.findViewById(R.id.iv_play_pause).performClick();
        assertEquals(url(1), playing());
        bar.setProgress(50);
        await(() -> shadowOf(bar).getOnSeekBarChangeListener() != null);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Progress 50 on the 240000 ms track asks the player to seek to 120000 ms.
        assertEquals(120000, shadowOf(MusicActivity.mediaPlayer).getPendingSeek());
        // With two tracks, next from row 1 wraps to row 0, and last goes back to row 1.
        player.findViewById(R.id.iv_next).performClick();
        await(() -> url(0).equals(playing()));
        player.findViewById(R.id.iv_last).performClick();
        await(() -> url(1).equals(playing()));

        // Each press of the loop button steps the mode 0, 1, 2 and back to 0, and stores it under
        // iscycle.
        for (int mode : new int[]{1, 2, 0}) {
            player.findViewById(R.id.iv_loop).performClick();
            assertEquals(mode, SpUtil.getInt(app, "iscycle", -1));
        }
        player.findViewById(R.id.iv_volume).performClick();
        // Volume mutes the music stream and stores 0 under isVoiceMode.
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(0, SpUtil.getInt(app, "isVoiceMode", -1));

        player.findViewById(R.id.iv_list).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.ll_music_list).getVisibility());
        ((ListView) player.findViewById(R.id.lv_music_list)).performItemClick(null, 0, 0);
        await(() -> url(0).equals(playing()));

        // The page left: its progress loop stops and no static keeps it.
        page.pause().stop().destroy();
        // After destroy, the handler no longer holds the progress runnable, and the statics
        // release the page.
        assertFalse(player.handler.hasCallbacks(ReflectionHelpers.getField(player, "seekBarHandler")));
        assertEquals(null, MusicPlayerActivity.myHandler);
        assertEquals(null, MusicFactory.musicPlayerActivity);
    }

    @Test
    public void openWithPlaysTheGivenFile() throws Exception {
        File song = song("Given-Track.mp3", 200000);
        // The file manager's music tab: ACTION_VIEW of the file's content URI, with the path as "url".
        Intent view = new Intent(Intent.ACTION_VIEW).putExtra("url", song.getPath())
                .setDataAndType(FileProvider.getUriForFile(app, "com.lannoro.vis.fileprovider", song), "audio/*");
        // The manifest must route an audio ACTION_VIEW to MusicActivity.
        assertEquals(MusicActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, view).setup().get();
        await(() -> DataSource.toDataSource(song.getPath()).equals(playing()));
        assertEquals("Given-Track.mp3", MusicActivity.musicIo.getTitle());
        // The time is the duration in milliseconds as a string, as registered by song().
        assertEquals("200000", MusicActivity.musicIo.getTime());
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(music).getNextStartedActivity().getComponent().getClassName());
    }

    static int icon(ImageView view) {
        // Returns the resource id the drawable was made from, so the icon is compared by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mediaStripDrivesTheBuiltInPlayer() throws Exception {
        song("Singer-Song.mp3", 185000);
        song("Band-Live.mp3", 240000);
        // The official skin chosen in the settings (with none chosen the strip keeps the layout's icon).
        SkinInit.getInstance().setOpenSkin("0", false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView play = home.findViewById(R.id.music_play_img);
        // No player yet: the first press starts it without a screen, and it finishes at once.
        play.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MusicActivity> silent = Robolectric.buildActivity(MusicActivity.class, started).setup();
        assertTrue(silent.get().isFinishing());
        silent.pause().stop().destroy();
        // Even though the silent start finished at once, the library scan still fills the car's
        // list.
        await(() -> MusicActivity.musicsMap.get("127.0.0.1") != null);

        home.findViewById(R.id.music_next_img).performClick();
        // Next from position 0 plays row 1.
        await(() -> url(1).equals(playing()));
        // While a track plays, the strip shows the play icon; when paused it shows the pause icon.
        assertEquals(R.mipmap.ic_skin0_page_music_play, icon(play));
        play.performClick();
        assertEquals(null, playing());
        assertEquals(R.mipmap.ic_skin0_page_music_pause, icon(play));
        play.performClick();
        assertEquals(url(1), playing());
        assertEquals(R.mipmap.ic_skin0_page_music_play, icon(play));
        home.findViewById(R.id.music_pre_img).performClick();
        await(() -> url(0).equals(playing()));

        // Random play: back picks any of the two tracks, the first one included.
        MusicActivity.iscycle = 2;
        boolean first = false;
        for (int i = 0; i < 20; i++) {
            home.findViewById(R.id.music_pre_img).performClick();
            assertTrue(MusicActivity.position < 2);
            first |= MusicActivity.position == 0;
        }
        assertTrue(first);
    }

    @Test
    public void localServiceStopsPollingAtTrackEndAndPlayWaitsForAFile() throws Exception {
        LocalDataService service = Robolectric.buildService(LocalDataService.class).create().get();
        // Play and pause before any file was opened: nothing to do.
        service.onStartCommand(new Intent().putExtra("byValue", "mediaPlayerPlay"), 0, 1);
        service.onStartCommand(new Intent().putExtra("byValue", "mediaPlayerPause"), 0, 2);

        // A track at its end with nothing to step on to: polling stops rather than stepping every second.
        MediaPlayer ended = new MediaPlayer();
        ended.setDataSource(song("Last-Track.mp3", 60000).getPath());
        ended.prepare();
        // Seeking to the full 60000 ms puts the track at its end; idle(0) runs the seek-complete
        // callbacks.
        ended.seekTo(60000);
        idle(0);
        ReflectionHelpers.setField(service, "mediaPlayer", ended);
        // Only constructed, not set up, this activity gives the service a target without running a
        // screen.
        MusicFactory.musicActivity = Robolectric.buildActivity(MusicActivity.class).get();
        Runnable poll = ReflectionHelpers.getField(service, "seekBarHandler");
        // The polling runnable is run once by hand; at a track end with nothing to step to, it
        // must not post itself again.
        poll.run();
        assertFalse(service.handler.hasCallbacks(poll));
    }

    /** The phone stand-in's music: one ten-second track (8 kHz, stereo, 16-bit), long enough to seek in. */
    static byte[] phoneMusic(Path data) throws IOException {
        // 320000 bytes make ten seconds at 32000 bytes a second (8000 frames of 4 bytes). Each
        // 4-byte frame holds one value, a different one from the frame before, so any offset in
        // the output can be checked.
        byte[] pcm = new byte[320000];
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i / 4 * 7);
        // A 44-byte WAV header: RIFF size 36 plus data, a 16-byte fmt chunk, format 1, 2 channels,
        // 8000 Hz, 32000 bytes a second, block align 4, 16 bits, then the data size.
        ByteBuffer wav = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + pcm.length)
                .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(8000).putInt(32000)
                .putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(pcm.length).put(pcm);
        Files.write(Files.createDirectories(data.resolve("music")).resolve("drive.wav"), wav.array());
        Files.write(data.resolve("music.json"), "[{\"file\":\"drive.wav\",\"title\":\"Long Drive\",\"artist\":\"Li\"}]".getBytes());
        // The phone's records, contacts and packets lists start empty, so only music is served.
        for (String name : new String[]{"records.json", "contacts.json", "packets.json"}) Files.write(data.resolve(name), "[]".getBytes());
        return pcm;
    }

    /** Waits without running the looper: the player screen estimates a phone track's progress from the looper's clock. */
    static void poll(java.util.function.BooleanSupplier check) throws InterruptedException {
        // It only sleeps, so the looper's clock stays put while audio threads stream.
        for (long end = System.currentTimeMillis() + 30000; !check.getAsBoolean() && System.currentTimeMillis() < end; ) Thread.sleep(50);
        assertTrue(check.getAsBoolean());
    }

    MessageHeaderEntity asked(String command) throws Exception {
        // Running services first lets commands queued in them reach the phone before the wait of
        // up to 30 seconds.
        Host.followServices(app);
        return phone.await(command, 30000);
    }

    @Test
    public void phoneMusicListedStreamedSeekedRemoteControlledAndGoneOffline() throws Exception {
        byte[] pcm = phoneMusic(tmp.getRoot().toPath());
        phone = new Phone("127.0.0.2", "Li Na", tmp.getRoot().toPath()).connect("127.0.0.1");
        await(() -> CommunicationUtils.Clients.containsKey("127.0.0.2"));
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects every byte written to any AudioTrack, in order.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        // The player screen's disc turns for ever: its frames must not move the clock the phone track's progress is estimated from.
        ShadowChoreographer.setPaused(true);
        MusicActivity music = open();
        ListView menu = music.findViewById(R.id.lv_music_menu), tracks = music.findViewById(R.id.lv_music_list);
        // The source menu: this car and the phone, whose list is fetched from it.
        await(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 2 && MusicActivity.musicsMap.get("127.0.0.2") != null);
        assertEquals("Li Na", text(menu, 1, R.id.tv_music_menu_name).trim());
        menu.performItemClick(null, 1, 1);
        await(() -> tracks.getAdapter().getCount() == 1);
        // Track names are shown with their one-based number.
        assertEquals("1. Long Drive", text(tracks, 0, R.id.music_name));

        // Tapped: the phone streams the track as PCM, which AudioPlayer plays as it comes.
        tracks.performItemClick(null, 0, 0);
        assertEquals("/sdcard/Music/drive.wav", new JSONObject(asked("get_client_music_one_file").getMessageBody()).getString("url"));
        // All 320000 PCM bytes must come through unchanged and in order.
        poll(() -> played.size() == pcm.length);
        assertArrayEquals(pcm, played.toByteArray());
        idle(0);

        // Seeking to the middle asks the phone for second 5; the rest of the track plays.
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(music).getNextStartedActivity()).setup().get();
        SeekBar bar = player.findViewById(R.id.seek_bar_music);
        poll(() -> shadowOf(bar).getOnSeekBarChangeListener() != null);
        played.reset();
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Half of the ten-second track is second 5, sent in the percent field.
        assertEquals("5", new JSONObject(asked("get_client_music_percent").getMessageBody()).getString("percent"));
        poll(() -> played.size() == pcm.length / 2);
        // Only the second half plays, exactly the bytes from offset 160000 to the end.
        assertArrayEquals(Arrays.copyOfRange(pcm, pcm.length / 2, pcm.length), played.toByteArray());

        // The phone's buttons. Mode: the player takes the mode sent and steps on, as its own mode button does.
        phone.send(ExecutorType.ACTIVITY, Phone.MUSIC, "sent_json_music_switchmode", "0");
        idle(100);
        // Mode 0 is sent, and the player steps on to 1.
        assertEquals(1, SpUtil.getInt(app, "iscycle", -1));
        phone.send(ExecutorType.ACTIVITY, Phone.MUSIC, "sent_json_music_stop", null);
        idle(100);
        // Stop and play from the phone toggle AudioPlayer's static isPlay flag.
        assertFalse(AudioPlayer.isPlay);
        phone.send(ExecutorType.ACTIVITY, Phone.MUSIC, "sent_json_music_plays", null);
        idle(100);
        assertTrue(AudioPlayer.isPlay);

        // The phone leaves: its entry and its list go, and this car's music is selected again.
        phone.disconnect();
        await(() -> menu.getAdapter().getCount() == 1);
        // When the phone leaves, the car's own address is selected again and the phone's list is
        // dropped from the map.
        assertEquals("127.0.0.1", MusicActivity.selectIp);
        assertFalse(MusicActivity.musicsMap.containsKey("127.0.0.2"));
    }
}
