/*
 * Exercises the home screen under Robolectric. Tiles and shortcuts start built-in activities or a
 * chosen app, and the navigation and radio choosers keep a default. The app menu follows package
 * broadcasts and offers uninstall and a choose mode. Weather and place come from a geocoder
 * shadowed with a Shanghai location, and a first-use tour and a double back lead to exit. Drawer
 * items open about, records and exit. The last test runs a local MQ relay and a phone client to
 * check that a message sent before start reaches the record screen.
 */
package com.lannoro.vis.applications.eagvislauncher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannoro.mq.MqClient;
import com.lannoro.mq.MqManager;
import com.lannoro.start.Host;
import com.lannoro.stubs.MqRelay;
import com.lannoro.vis.applications.resources.mq.ChatRelayTest;
import com.lannoro.vis.applications.resources.mq.ChatScreensTest;
import com.lannoro.vis.applications.resources.mq.MessageRecordActivity;
import com.lannoro.vis.applications.resources.mq.helper.SQLiteHelper;
import com.lannoro.vis.applications.resources.service.MqCommunicationService;
import com.lannoro.vis.applications.resources.ui.MenuActivity;
import com.lannoro.vis.applications.resources.utils.ConfigPreferences;
import com.lannoro.vis.applications.resources.utils.GetApps;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.applications.single.R;
import com.lannoro.vis.utils.EagDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home screen's tiles and shortcuts, the app menu, weather and place, the first-use tour, back, drawer items. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShanghaiGeocoder.class)
public class LauncherHomeTest extends LauncherTestBase {
    /**
     * Package prefix of the built-in apps whose activity class names the tiles must start.
     */
    private static final String PKG = "com.lannoro.vis.applications.";

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Removes an app that install() put in. */
    private void uninstall(String pkg) {
        // The component removed is pkg plus .Main, the name the launch assertions expect for
        // installed apps. It is removed before the package so package-manager queries no longer
        // return either.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(pkg, pkg + ".Main"));
        shadowOf(app.getPackageManager()).removePackage(pkg);
    }

    /**
     * Idles the looper so a pending dialog is shown, then requires the latest AlertDialog to be
     * showing and returns its gv_map grid of candidate apps. Only the latest dialog is checked.
     */
    private GridView chooser() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.gv_map);
    }

    @Test
    public void tilesOpenTheDefaultOrBuiltInAppAndTheChooserSavesADefault() throws Exception {
        // Only Maps is installed, so the navigation chooser below holds exactly one entry.
        install("com.example.maps", "Maps");
        MainActivity home = home();
        home.findViewById(R.id.ll_music).performClick();
        assertEquals(PKG + "eagvisplayer.ui.MusicActivity", started());
        home.findViewById(R.id.ll_phone).performClick();
        assertEquals(PKG + "eagvisphone.ui.PhoneActivity", started());
        home.findViewById(R.id.iv_setting).performClick();
        assertEquals(PKG + "eagvissettings.ui.SettingActivity", started());

        // nothing saved for navigation: the tap opens the chooser of navigation apps; a pick opens it and is kept
        home.findViewById(R.id.ll_map).performClick();
        // Item 0 is Maps. Picking it launches com.example.maps.Main and writes Maps into
        // tv_default_nav, and the next tap goes straight to Maps with no chooser.
        GridView grid = chooser();
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        assertEquals("com.example.maps.Main", started());
        assertEquals("Maps", text(home, R.id.tv_default_nav));
        home.findViewById(R.id.ll_map).performClick();
        assertEquals("com.example.maps.Main", started());

        // a long press opens the chooser even with a default
        home.findViewById(R.id.ll_map).performLongClick();
        assertEquals(1, chooser().getAdapter().getCount());

        // shortcuts and opened are parallel arrays: the view at index i must start the class at
        // index i.
        int[] shortcuts = {R.id.iv_shop, R.id.ll_menu, R.id.iv_file, R.id.ll_skin};
        String[] opened = {PKG + "eagvismarket.ui.ShopActivity", MenuActivity.class.getName(), PKG + "eagvisresmanager.ui.FileActivity", SkinActivity.class.getName()};
        for (int i = 0; i < shortcuts.length; i++) {
            home.findViewById(shortcuts[i]).performClick();
            assertEquals(opened[i], started());
        }
        // The other-launcher item starts the system resolver for CATEGORY_HOME instead of a named
        // activity.
        home.findViewById(R.id.ll_other).performClick();
        Intent chooseHome = shadowOf(app).getNextStartedActivity();
        assertTrue(chooseHome.hasCategory(Intent.CATEGORY_HOME));
        assertEquals("com.android.internal.app.ResolverActivity", chooseHome.getComponent().getClassName());

        // the kept navigation app is uninstalled: the tap opens the chooser again
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The long-press chooser is dismissed first, so chooser() below must see a newly shown
        // dialog. With Maps gone, the kept default no longer resolves and the tap falls back to
        // the chooser.
        uninstall("com.example.maps");
        home.findViewById(R.id.ll_map).performClick();
        chooser();
    }

    @Test
    public void appMenuListsLaunchesUninstallsFollowsPackageChangesAndChoosesAppsForATile() throws Exception {
        install("com.example.maps", "Maps");
        MainActivity home = home();
        // The menu is built from the intent the home screen started. Slot 1 is the market entry,
        // slot 2 is Maps, and slot 3 is hidden because no third app exists yet.
        home.findViewById(R.id.ll_menu).performClick();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("应用市场", text(menu, R.id.tv_app_text1));
        assertEquals("Maps", text(menu, R.id.tv_app_text2));
        assertEquals(View.GONE, menu.findViewById(R.id.tv_app_text3).getVisibility());
        menu.findViewById(R.id.iv_app_image1).performClick();
        assertEquals(PKG + "eagvismarket.ui.ShopActivity", started());
        menu.findViewById(R.id.iv_app_image2).performClick();
        assertEquals("com.example.maps.Main", started());
        // a finger held on Maps past the long-press time asks to uninstall it and does not also open it
        View maps = menu.findViewById(R.id.iv_app_image2);
        // A real press: ACTION_DOWN, then one second of looper time so the long-press callback
        // fires, then ACTION_UP. The uninstall intent comes from the long press, and a null
        // started() shows the release did not also launch Maps.
        maps.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        maps.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.maps", uninstall.getDataString());
        assertNull(started());

        // The added broadcast makes the open menu reload. Notes lands in slot 3 because Maps is
        // still installed; only its uninstall was requested.
        install("com.example.notes", "Notes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notes", text(menu, R.id.tv_app_text3));
        // the icon of an unfilled slot ignores a long press
        menu.findViewById(R.id.iv_app_image4).performLongClick();
        assertNull(started());

        // choose mode, from the radio tile's chooser (no radio app): Notes is ticked for the radio tile
        home.findViewById(R.id.ll_radio).performLongClick();
        // No app is kept for the radio tile, so its chooser is empty. The chooser's chooseApp
        // button opens the menu in choose mode.
        assertEquals(0, chooser().getAdapter().getCount());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chooseApp).performClick();
        MenuActivity choose = Robolectric.buildActivity(MenuActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // In choose mode each slot shows a checkbox. Tapping Notes ticks it and stores it in
        // GetApps.appsMap under key 4, the entry the radio chooser lists below.
        CheckBox box = choose.findViewById(R.id.cb_app_box2);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("Notes", text(choose, R.id.tv_app_text2));
        choose.findViewById(R.id.iv_app_image2).performClick();
        assertTrue(box.isChecked());
        assertTrue(GetApps.appsMap.get(4).containsKey("com.example.notes"));
        // and a tap in choose mode
        choose.findViewById(R.id.iv_app_image3).performClick();
        // Key 4 still holds one entry after the second tap, so the radio chooser then lists only
        // Notes, and a pick launches it.
        assertEquals(1, GetApps.appsMap.get(4).size());
        home.findViewById(R.id.ll_radio).performLongClick();
        GridView grid = chooser();
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        assertEquals("com.example.notes.Main", started());

        // a second page of apps, then an uninstall that takes it away: the menu holds one page again
        for (int i = 0; i < 9; i++) install("com.example.app" + i, "App " + i);
        // After the nine installs, one ADDED broadcast is enough for the menu to show two
        // ViewPager pages.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app8")));
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = menu.findViewById(R.id.vp_menu);
        assertEquals(2, pages.getChildCount());
        // Removing app8 and broadcasting REMOVED brings the pager back to one page.
        uninstall("com.example.app8");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.app8")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages.getChildCount());
    }

    @Test
    public void weatherOfTheDevicesCityAndThePlaceBubble() throws Exception {
        // The city comes from the Shanghai geocoder shadow. The screen shows it with the range
        // 27℃~20℃, the condition text and the matching cloud icon resource.
        serve(false, true, false);
        MainActivity home = home();
        until(() -> "上海市".equals(text(home, R.id.weather_city)));
        assertEquals("27℃~20℃", text(home, R.id.temperature));
        assertEquals("多云", text(home, R.id.weather_type));
        assertEquals(com.lannoro.vis.applications.tizi.R.mipmap.ic_skin0_page_weather_cloud,
                shadowOf(((android.widget.ImageView) home.findViewById(R.id.weather_img)).getDrawable()).getCreatedFromResId());
        // The location icon opens a popup with the address and the latitude, each after a colon
        // prefix. A tap on pop_root closes it.
        home.findViewById(R.id.ic_loction).performClick();
        PopupWindow place = shadowOf(app).getLatestPopupWindow();
        assertTrue(place.isShowing());
        assertEquals(": 上海市黄浦区人民大道", text(place.getContentView(), R.id.pop_address));
        assertEquals(": 31.2304", text(place.getContentView(), R.id.pop_latitude));
        place.getContentView().findViewById(R.id.pop_root).performClick();
        assertFalse(place.isShowing());
    }

    @Test
    public void firstUseTourThenBackTwiceLeaves() throws Exception {
        MainActivity home = home();
        // Each tip appears one second of looper time after the previous one is closed, in this
        // order: navigation, phone, music, radio. Closing all four clears the FirstLaunch flag.
        int[] tips = {R.string.third_party_navigation, R.string.third_party_phone, R.string.third_party_music, R.string.radio_fm};
        for (int tip : tips) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            PopupWindow bubble = shadowOf(app).getLatestPopupWindow();
            assertTrue(bubble.isShowing());
            assertEquals(home.getString(tip), text(bubble.getContentView(), R.id.tvContent));
            bubble.getContentView().findViewById(R.id.bubble_btn).performClick();
            assertFalse(bubble.isShowing());
        }
        assertFalse(ConfigPreferences.getInstance(app).getFirstLaunch("FirstLaunch"));

        // The first back press only shows the again_exit toast and leaves the activity running;
        // the second finishes it.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerItemsAboutRecordsAndExit() throws Exception {
        MainActivity home = home();
        // The about item shows version 1.0 in a DialogFragment tagged aboutUsFragment, which is
        // dismissed before the next item is used.
        home.findViewById(R.id.iv_avatar).performClick();
        home.findViewById(R.id.ll_about_us_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment about = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("aboutUsFragment");
        assertEquals("版本 1.0", text(about.getDialog().getWindow().getDecorView(), R.id.tv_about_version));
        about.dismiss();
        home.findViewById(R.id.ll_record).performClick();
        assertEquals(PKG + "resources.mq.MessageRecordActivity", started());
        // Exit asks through ExitDialog, and its OK finishes the activity.
        home.findViewById(R.id.ll_exit_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment exit = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ExitDialog");
        exit.getDialog().findViewById(R.id.btn_exit_ok).performClick();
        assertTrue(home.isFinishing());
        // closing stops the services the start began, the MQ service among them
        home.onDestroy();
        // onDestroy is called by hand. The loop drains every stopped-service intent and needs only
        // one of them to name MqCommunicationService.
        boolean mqStopped = false;
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            mqStopped |= MqCommunicationService.class.getName().equals(stopped.getComponent().getClassName());
        }
        assertTrue(mqStopped);
    }

    @Test
    public void onTheSystemsNetworkTheCarRegistersWithTheRelayAndTheRecordsShowWhatAPhoneSentMeanwhile() throws Exception {
        // A local relay on MqRelay.PORT and a phone client with id 100000001 exchange messages
        // with the car. All of them are shut down in finally, so later tests start without a live
        // connection.
        serve(true, false, false);
        MqRelay relay = MqRelay.start(MqRelay.PORT);
        ChatRelayTest.Phone phone = new ChatRelayTest.Phone("100000001");
        try {
            // one car id for the whole run, as the chat tests have it (MqSendInfo keeps the first it reads)
            SpUtil.putString(app, "SP_DEVICES_ID", ChatScreensTest.CAR);
            String car = EagDevice.getUniqueID(app);
            // The phone sends before the home screen starts, so the relay holds one waiting
            // message for the car. Starting the home screen drains it and stores one SQLite row
            // for the phone's id.
            phone.send(car, "TEXT", "parked at B2");
            until(() -> relay.waiting(car) == 1);
            MainActivity home = home();
            until(() -> relay.waiting(car) == 0 && new SQLiteHelper(app).query(new String[]{phone.id}).getCount() == 1);
            // The records screen is built from the started intent and shows the stored text in its
            // first row.
            home.findViewById(R.id.ll_record).performClick();
            MessageRecordActivity records = Robolectric.buildActivity(MessageRecordActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals("parked at B2", ChatScreensTest.text(ChatScreensTest.row(records, R.id.rv_record, 0), R.id.item_context));
            // the message's 10 s notice (one overlay for the whole run) closes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        } finally {
            // Shutdown order: the phone, then the MQ client only if the manager reports it alive,
            // then the relay.
            phone.closeBlocking();
            if (MqManager.getInstance().isAlive()) MqClient.getInstance().close();
            relay.stop();
        }
    }
}
