/*
 * Checks the market screen from first open through to a download, under Robolectric. The test
 * starts two local servers, resets static caches and preferences, and opens ShopActivity, which
 * must first start ChangeModelActivity; that picker's dialog must survive a recreation. Once a
 * model is picked, category slots fill the static maps of the two fragments. The test then
 * switches tabs, recreates the shop, and opens a slot's detail page, whose download shows its
 * progress back on that slot. Every wait goes through await, which runs the main looper until
 * background work lands.
 */
package com.lannoro.vis.applications.eagvismarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lannoro.stubs.FileServer;
import com.lannoro.stubs.VendorServer;
import com.lannoro.vis.applications.eagvismarket.adapter.CarModeAdapter;
import com.lannoro.vis.applications.eagvismarket.fragment.AudiovisualFragment;
import com.lannoro.vis.applications.eagvismarket.fragment.LifeMapFragment;
import com.lannoro.vis.applications.eagvismarket.model.ViewObject;
import com.lannoro.vis.applications.eagvismarket.ui.ChangeModelActivity;
import com.lannoro.vis.applications.eagvismarket.ui.ShopActivity;
import com.lannoro.vis.applications.eagvismarket.ui.ShopAppInfoActivity;
import com.lannoro.vis.applications.eagvismarket.util.DownloadManager;
import com.lannoro.vis.applications.resources.utils.ConfigPreferences;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The market as the home screen opens it: the car model asked first, category grids, tabs, a slot's page, its download on the slot. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    /**
     * Every started-activity check reads this application's shadow, because the activities start
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private VendorServer vendor;
    private FileServer files;

    @After
    public void tearDown() {
        files.stop();
        vendor.stop();
    }

    @Test
    public void firstOpenAsksTheCarModelThenShowsTheCategoriesAndASlotsDownload() throws Exception {
        vendor = VendorServer.start();
        files = FileServer.start();
        // Clears the static held by ConfigPreferences, so this test starts without an instance
        // left by an earlier test in the same JVM.
        ReflectionHelpers.setStaticField(ConfigPreferences.class, "configPreferences", null);
        // FileProvider caches its path strategies per authority in this static map, so a fresh map
        // drops entries built for an earlier test's application.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Puts downloaded APKs under this environment's external storage directory.
        DownloadManager.APK_PATH = Environment.getExternalStorageDirectory() + "/EAGVIS/apk/";
        // Stores false under the key "launch" before the activity reads its preferences.
        ConfigPreferences.getInstance(app).saveFirstLaunch("launch", false);
        // Grants the install-request permission check in advance.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Both slot maps are static, so entries from an earlier run would satisfy the awaits below
        // at once.
        LifeMapFragment.map.clear();
        AudiovisualFragment.map.clear();

        Intent open = new Intent().setComponent(new ComponentName(app, ShopActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<ShopActivity> shopController = Robolectric.buildActivity(ShopActivity.class, open).setup();
        ShopActivity shop = shopController.get();
        // The shop starts the picker during setup; getNextStartedActivity takes that intent off
        // the shadow's queue.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(ChangeModelActivity.class.getName(), ask.getComponent().getClassName());
        // turned while asked: the dialog comes back with its list, and only once
        ChangeModelActivity picker = Robolectric.buildActivity(ChangeModelActivity.class, ask).setup().recreate().get();
        // Idling runs the fragment transactions the recreation posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one fragment is expected: a dialog added again on top of the restored one would
        // make two.
        assertEquals(1, picker.getSupportFragmentManager().getFragments().size());
        DialogFragment models = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("changeModelDialog");
        RecyclerView list = models.getView().findViewById(R.id.lv_car_model);
        assertEquals(2, list.getAdapter().getItemCount());
        // the row that showed the make's icon, bound again to "other models", shows none
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        ((CarModeAdapter) ((SwipeRecyclerView) list).getOriginAdapter()).onBindViewHolder((BaseViewHolder) row, 1);
        // The test binds through getOriginAdapter because SwipeRecyclerView wraps the adapter it
        // was given.
        assertNull(((ImageView) row.itemView.findViewById(R.id.iv_icon)).getDrawable());
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // other models: every category
        // Picking a row finishes the picker, which hands control back to the shop.
        assertTrue(picker.isFinishing());

        // name returns "" until slot 0 exists, so the predicate keeps polling instead of throwing.
        await(() -> name(LifeMapFragment.map, 0).equals("Easy Maps"));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.ll_left_menu).getVisibility());
        shop.findViewById(R.id.ll_audio).performClick();
        await(() -> name(AudiovisualFragment.map, 0).equals("Net Radio"));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.iv_audio_indicator).getVisibility());
        // The tab indicators move together: the audio one is shown and the map one is hidden but
        // keeps its space.
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.iv_map_indicator).getVisibility());
        // turned: the restored category fragments are shown again, not a second set over them
        ShopActivity turned = shopController.recreate().get();
        // The progress view being gone marks that the recreated shop has finished loading.
        await(() -> turned.findViewById(R.id.ivProgress).getVisibility() == View.GONE);
        // A second set of fragments added over the restored ones would leave two visible in the
        // content frame.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.fl_shop_content && !f.isHidden()).count());

        // The slot comes from the static map, which the restored audio fragment fills.
        ViewObject slot = AudiovisualFragment.map.get(0);
        slot.getLinearLayoutLL().performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        // The detail intent carries the type as a string extra.
        assertEquals("2", details.getStringExtra("type"));
        // Set before the click, so the download is still under way when the slot's progress is
        // checked.
        files.delayMs = 200;
        Robolectric.buildActivity(ShopAppInfoActivity.class, details).setup().get().findViewById(R.id.progress_bar).performClick();
        await(() -> slot.getProgressBar().getProgress() > 0);
        assertEquals(View.VISIBLE, slot.getProgressBar().getVisibility());
        assertEquals(View.INVISIBLE, slot.getUpdateTV().getVisibility());
        // Max equals the served APK's length in bytes, so progress on the slot counts bytes.
        assertEquals(new File("stubs/data/files/apk/com.example.radio.apk").length(), slot.getProgressBar().getMax());
    }

    /**
     * Returns "" for a missing slot, so a predicate built on it never dereferences null.
     */
    private static String name(Map<Integer, ViewObject> slots, int index) {
        ViewObject slot = slots.get(index);
        return slot == null ? "" : slot.getTextTV().getText().toString();
    }

    /**
     * Checks first and sleeps 10 ms after each pass, idling the main looper each time so updates
     * posted from background threads run. It fails with "timed out" once 10 seconds of wall time
     * pass.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
