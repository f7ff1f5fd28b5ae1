/*
 * Robolectric tests that open the settings activity and check which tab page shows after each tab
 * row is clicked. The open helper gives every network a type name, marks only Wi-Fi as connected,
 * and starts the activity with a new-task intent. After each click that posts work, the main
 * looper is idled before the result is checked. One test follows the guide into WelcomeActivity's
 * pager. The other recreates the activity and counts the receivers registered by classes nested in
 * SwitchFragment.
 */
package com.lannoro.vis.applications.eagvissettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lannoro.vis.applications.eagvissettings.fragment.SwitchFragment;
import com.lannoro.vis.applications.eagvissettings.ui.SettingActivity;
import com.lannoro.vis.applications.resources.ui.WelcomeActivity;
import com.lannoro.vis.applications.resources.widget.SwitchButton;
import com.lannoro.vis.applications.single.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen's tabs: switches, skins, and the guide with its close button. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** On Wi-Fi, as the home screen's settings tile opens it. */
    private static ActivityController<SettingActivity> open() {
        Application app = RuntimeEnvironment.getApplication();
        // the head unit on Wi-Fi, its network named as the system names it (Robolectric's default networks have no type name)
        ConnectivityManager networks = app.getSystemService(ConnectivityManager.class);
        for (NetworkInfo network : networks.getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // Only the Wi-Fi entry is set to CONNECTED; the first test asserts that the Wi-Fi switch
        // starts checked, which rests on this state.
        shadowOf(networks.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.CONNECTED);
        Intent open = new Intent().setComponent(new ComponentName(app, SettingActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() runs create, start, resume and visible, so the views exist and findViewById
        // returns them.
        return Robolectric.buildActivity(SettingActivity.class, open).setup();
    }

    @Test
    public void tabsShowTheSwitchesTheSkinsAndTheGuideWithItsCloseButton() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = open().get();
        SwitchButton wifiSwitch = settings.findViewById(R.id.switch_wifi);
        assertTrue(wifiSwitch.isShown() && wifiSwitch.isChecked());
        assertTrue(settings.findViewById(R.id.switch_ap).isShown());

        // Clicking ll_app switches to the skin page; the idle lets posted work fill the list
        // before the adapter count is read.
        settings.findViewById(R.id.ll_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ((ListView) settings.findViewById(R.id.skin_list)).getAdapter().getCount());
        // The switches page is no longer on screen, so its Wi-Fi switch reports not shown even
        // though the view still exists.
        assertFalse(wifiSwitch.isShown());

        settings.findViewById(R.id.ll_scan).performClick();
        // ll_scan starts an activity instead of changing the page; the shadow application records
        // that intent, and this call removes it from the queue.
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());
        WelcomeActivity pages = Robolectric.buildActivity(WelcomeActivity.class, guide).setup().get();
        ((ViewPager) pages.findViewById(R.id.vp_guide)).setCurrentItem(4, false);
        // Page index 4 is reached with smooth scrolling off; the idle runs the pager's page
        // callbacks before launch_start's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, pages.findViewById(R.id.launch_start).getVisibility());
        pages.findViewById(R.id.launch_close).performClick();
        // The close button ends the guide, so the activity is finishing rather than leaving a new
        // page behind.
        assertTrue(pages.isFinishing());
    }

    @Test
    public void recreatedScreenHoldsOneSwitchesPageWhoseReceiversAreTheOnlyOnes() {
        // recreate() destroys the activity and builds it again from saved state, the same way a
        // configuration change does.
        SettingActivity settings = open().recreate().get();
        // A single fragment means the restored switches page was not added a second time beside
        // the one rebuilt from saved state.
        assertEquals(1, settings.getSupportFragmentManager().getFragments().size());
        int receivers = 0;
        // Each registered receiver whose class is nested in SwitchFragment is counted; expecting
        // two means the first instance's receivers are not still registered beside those of the
        // recreated page.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            receivers += w.broadcastReceiver.getClass().getEnclosingClass() == SwitchFragment.class ? 1 : 0;
        }
        assertEquals(2, receivers);
    }
}
