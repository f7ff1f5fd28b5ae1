/*
 * Drives the resource manager's file screen from start to finish. Files are written under
 * EAGVIS/Movies, Pictures, Music and Other on external storage, the activity is launched with an
 * explicit component, and each tab is opened through the left menu. Tabs load their lists
 * asynchronously, so each check goes through until, which idles the main looper and polls a
 * condition. fragment and pages find a tab's fragment and the GridView pages it gave its pager,
 * while select and tap reproduce long presses and item taps. setUp empties state held in static
 * fields so each test starts with no files listed.
 */
package com.lannoro.vis.applications.eagvisresmanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.lannoro.vis.applications.eagvisresmanager.R;
import com.lannoro.vis.applications.eagvisresmanager.ui.FileActivity;
import com.lannoro.vis.car.EagvisApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The file manager as the home screen's iv_file starts it, on files under /sdcard/EAGVIS. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp")
public class FileActivityTest {
    /**
     * The running instance; it must be reassigned after controller.recreate(), because recreation
     * builds a new activity.
     */
    private FileActivity activity;
    private ActivityController<FileActivity> controller;

    @Before
    public void setUp() {
        // The lists are static, so they outlive the activity of an earlier test.
        FileActivity.videoBean.clear();
        FileActivity.photoBean.clear();
        FileActivity.musicBean.clear();
        FileActivity.otherBean.clear();
        // FileProvider keeps its roots statically, while each test has storage of its own
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        // The pending-removal selections are static as well, so a selection from an earlier test
        // would otherwise still be in them.
        PictureFragment.photoRemov.clear();
        VideoFragment.videoRemov.clear();
    }

    @Test
    public void tabsListTheirFilesTenToAPageAndPullDownRescans() throws Exception {
        // Eleven videos here plus trip/v11.MP4 make 12, paged as 10 and 2. The subfolder file with
        // its uppercase extension counts, so the tab looks into subfolders and matches extensions
        // regardless of case.
        for (int i = 0; i < 11; i++) put("Movies", "v" + i + ".mp4");
        put("Movies", "trip/v11.MP4");
        put("Pictures", "p.png", png());
        put("Music", "m.mp3");
        put("Other", "a.txt");
        put("Other", "b.apk");
        start();

        List<GridView> video = open(1, VideoFragment.class, 2);
        assertEquals(10, video.get(0).getAdapter().getCount());
        assertEquals(2, video.get(1).getAdapter().getCount());
        open(2, PictureFragment.class, 1);
        Bitmap thumb = FileActivity.photoBean.get(0).getPhotoBitmap();
        // The 240×300 source is expected to come back as a 120×150 thumbnail, half in each
        // direction.
        assertEquals(120, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
        assertEquals(1, open(3, MusicFragment.class, 1).get(0).getAdapter().getCount());
        assertEquals("m.mp3", FileActivity.musicBean.get(0).getMusicName());
        // Both the .txt and the .apk file land in the Other tab.
        assertEquals(2, open(4, OtherFragment.class, 1).get(0).getAdapter().getCount());

        // A thirteenth video, added on disk, shows on page 2 after a pull down.
        open(1, VideoFragment.class, 2);
        put("Movies", "v12.mp4");
        View refresh = fragment(VideoFragment.class).getView().findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            // Down at y=10, moves to y=300 and y=600, then up at y=600: a 590 px downward drag at
            // x=50 on the refresh layout. All four events share t as both down time and event
            // time.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
        // With 13 videos, page 1 still holds 10 and page 2 now holds 3.
        until(() -> pages(VideoFragment.class).size() == 2 && pages(VideoFragment.class).get(1).getAdapter().getCount() == 3);
    }

    @Test
    public void tappingAFileOpensItsViewerThroughTheFileProvider() throws Exception {
        put("Movies", "v.mp4");
        File song = put("Music", "s.mp3");
        put("Other", "app.apk");
        start();

        Intent video = tap(open(1, VideoFragment.class, 1).get(0));
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        // The path after the provider's "external" root follows the file's place under the storage
        // directory.
        assertEquals("content://com.lannoro.vis.fileprovider/external/EAGVIS/Movies/v.mp4", video.getDataString());
        // The stream reports 3 bytes, the default content put writes, so the URI resolves to the
        // real file.
        assertEquals(3, activity.getContentResolver().openInputStream(video.getData()).available());
        assertTrue((video.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Intent music = tap(open(3, MusicFragment.class, 1).get(0));
        assertEquals("audio/*", music.getType());
        assertEquals(song.getAbsolutePath(), music.getStringExtra("url"));
        assertEquals("application/vnd.android.package-archive", tap(open(4, OtherFragment.class, 1).get(0)).getType());
    }

    @Test
    public void longPressSelectsAndConfirmDeletesWhileCancelKeeps() throws Exception {
        // Three photos are added; the first two are selected and confirmed, which should leave one
        // photo in the list and one file on disk.
        File[] files = {put("Pictures", "a.png", png()), put("Pictures", "b.png", png()), put("Pictures", "c.png", png())};
        start();
        GridView page = open(2, PictureFragment.class, 1).get(0);
        View view = fragment(PictureFragment.class).getView();

        select(page, 0, 1);
        assertEquals(View.VISIBLE, view.findViewById(R.id.relative_layout).getVisibility());
        view.findViewById(R.id.lin_remove_yes).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.relative_layout).getVisibility());
        assertEquals(1, FileActivity.photoBean.size());
        // The pages are read again because the tab may give its pager new GridViews after a
        // deletion.
        page = pages(PictureFragment.class).get(0);
        assertEquals(1, page.getAdapter().getCount());
        int left = 0;
        for (File f : files) left += f.exists() ? 1 : 0;
        assertEquals(1, left);

        select(page, 0);
        // Cancelling after selecting the last photo must keep its file, keep its cell and empty
        // the removal list.
        view.findViewById(R.id.lin_remove_no).performClick();
        assertTrue(new File(FileActivity.photoBean.get(0).getPhotoPath()).exists());
        assertEquals(1, pages(PictureFragment.class).get(0).getAdapter().getCount());
        assertTrue(PictureFragment.photoRemov.isEmpty());
    }

    @Test
    public void namesWithSeveralDotsAndAnUnreadableSongAreListed() throws Exception {
        put("Movies", "clip.v2.mp4");
        put("Pictures", "p.1.png", png());
        put("Music", "a.b.mp3");
        File bad = put("Music", "bad.mp3");
        // Reading bad.mp3's metadata is made to throw, yet both songs are expected to be listed.
        // The names clip.v2.mp4 and p.1.png check that files with inner dots are recognised by
        // their last extension.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(bad.getAbsolutePath())), new IllegalArgumentException("setDataSource failed"));
        start();
        assertEquals(1, open(1, VideoFragment.class, 1).get(0).getAdapter().getCount());
        assertEquals(1, open(2, PictureFragment.class, 1).get(0).getAdapter().getCount());
        assertEquals(2, open(3, MusicFragment.class, 1).get(0).getAdapter().getCount());
    }

    @Test
    public void videoSelectionFollowsTheVideoOnAReusedRow() throws Exception {
        put("Movies", "v0.mp4");
        put("Movies", "v1.mp4");
        start();
        GridView page = open(1, VideoFragment.class, 1).get(0);
        select(page, 0);
        View row = page.getChildAt(0);
        assertTrue(((CheckBox) row.findViewById(R.id.checkBox_video)).isChecked());
        // Binding row 0 again to position 1 reproduces a row being reused while scrolling. Its
        // check box must then show video 1's state, which is not selected, rather than keep video
        // 0's tick.
        page.getAdapter().getView(1, row, page); // the row scrolled onto the second video
        assertFalse(((CheckBox) row.findViewById(R.id.checkBox_video)).isChecked());
    }

    @Test
    public void userDialogAndTabsOutliveARecreation() throws Exception {
        start();
        ListView menu = activity.findViewById(R.id.lv_music_menu);
        // A long press on the first menu row is expected to show the dialog tagged
        // FileEditNameDialog.
        menu.getOnItemLongClickListener().onItemLongClick(menu, menu.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys the activity and builds a new one, which is why the field is
        // reassigned.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FileEditNameDialog")).getDialog().isShowing());
        int sync = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) sync += f instanceof SyncPacketFragment ? 1 : 0;
        // Exactly one SyncPacketFragment after recreation: the restored fragment must not be
        // joined by a second copy.
        assertEquals(1, sync);
    }

    /** Long-presses a page, waits for its check boxes and taps the given cells' thumbnails. */
    private void select(GridView page, int... cells) {
        // The long press is sent for position 0 with no view. The wait then checks the first
        // cell's checkBox_video, the id the Video and Picture tabs both use here.
        page.getOnItemLongClickListener().onItemLongClick(page, null, 0, 0);
        until(() -> page.getChildCount() > 0
                && page.getChildAt(0).findViewById(R.id.checkBox_video).getVisibility() == View.VISIBLE);
        // Tapping each given cell's item_img_video thumbnail toggles that cell into the selection.
        for (int cell : cells) page.getChildAt(cell).findViewById(R.id.item_img_video).performClick();
    }

    /** Taps the first cell of a page and returns the viewer it starts (on a worker thread). */
    private Intent tap(GridView page) {
        page.performItemClick(null, 0, 0);
        // The one-element array lets the lambda store the intent it found. getNextStartedActivity
        // removes each intent it returns, so intents that are not ACTION_VIEW are skipped.
        Intent[] started = new Intent[1];
        // An .apk first asks for the install-sources grant, which also starts an activity.
        until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(started[0].getAction()));
        return started[0];
    }

    private void start() {
        Application app = RuntimeEnvironment.getApplication();
        // The communication service is not running: binding it fails, as on a unit without it.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app,
                "com.lannoro.vis.services.communicationservice.CommunicationService"));
        // The intent carries this component with FLAG_ACTIVITY_NEW_TASK; setup() then takes the
        // activity through create, start and resume until it is visible.
        ComponentName cn = EagvisApplication.getInstance().convertComponetName(
                "com.lannoro.vis.applications.eagvisresmanager",
                "com.lannoro.vis.applications.eagvisresmanager.ui.FileActivity");
        controller = Robolectric.buildActivity(FileActivity.class,
                new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setComponent(cn)).setup();
        activity = controller.get();
    }

    /** Taps a row of the left menu and waits for its tab to show the given number of pages. */
    private List<GridView> open(int row, Class<? extends Fragment> tab, int pageCount) {
        ListView menu = activity.findViewById(R.id.lv_music_menu);
        // Row and id are both the menu row: 1 opens videos, 2 pictures, 3 music and 4 other files.
        menu.performItemClick(menu.getChildAt(row), row, row);
        // The fragment and its view are checked before pages, because pages uses the fragment
        // without a null check.
        until(() -> fragment(tab) != null && fragment(tab).getView() != null && pages(tab).size() == pageCount);
        return pages(tab);
    }

    private <T extends Fragment> T fragment(Class<T> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of the given class in the support fragment manager, or
            // null if there is none.
            if (tab.isInstance(f)) return tab.cast(f);
        }
        return null;
    }

    /** The pages a tab last handed to its pager. */
    private List<GridView> pages(Class<? extends Fragment> tab) {
        Fragment f = fragment(tab);
        // Any class other than the first three falls through to the OtherFragment cast, so only
        // the four tab classes work here.
        return f instanceof VideoFragment ? ((VideoFragment) f).gridViewArrayList
                : f instanceof PictureFragment ? ((PictureFragment) f).gridViewArrayList
                : f instanceof MusicFragment ? ((MusicFragment) f).gridViewArrayList
                : ((OtherFragment) f).gridViewArrayList;
    }

    private static void until(BooleanSupplier done) {
        // The limit is 10 seconds of wall-clock time. fail throws an AssertionError, which also
        // ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs main-thread work posted since the last poll, such as results
            // posted back from loading, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            // Waits 20 ms of SystemClock time between polls.
            SystemClock.sleep(20);
        }
    }

    private static File put(String dir, String name, byte... data) throws Exception {
        // Paths are relative to EAGVIS on external storage, and parent folders are created, so
        // nested names like trip/v11.MP4 work.
        File f = new File(Environment.getExternalStorageDirectory(), "EAGVIS/" + dir + "/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // With no data, the three bytes {1, 2, 3} are written; that is the size the provider
            // stream later reports.
            out.write(data.length > 0 ? data : new byte[]{1, 2, 3});
        }
        return f;
    }

    private static byte[] png() {
        // A real 240×300 PNG, so the picture tab can decode it and make its thumbnail.
        Bitmap b = Bitmap.createBitmap(240, 300, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
