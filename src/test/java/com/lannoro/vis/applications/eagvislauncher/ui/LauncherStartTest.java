/*
 * Drives the launcher's start under Robolectric, using the helpers of LauncherTestBase.
 * startSplash resolves the launcher activity from the manifest, lets Splash run and returns the
 * activity it starts. agreement scrolls a guide to its last page and waits for the agreement
 * dialog's text. Each test builds the WelcomeActivity that Splash started, answers the agreement
 * with one of its buttons, then starts Splash again to see whether the answer was kept. The last
 * test points the system property privacy.page at a plain HTML file for one run.
 */
package com.lannoro.vis.applications.eagvislauncher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The program's start, Splash → guide pages with the privacy agreement → home screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest extends LauncherTestBase {

    /** Starts the manifest's launcher activity and returns what it opens. */
    private Intent startSplash() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity the package manager resolves for the launcher intent and names
        // it on the intent that Splash is built with. If the manifest declares no launcher
        // activity, get(0) throws an index error.
        launch.setComponent(new ComponentName(app, app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name));
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advances the main looper's virtual clock by one second, which runs any work Splash
        // posted with a delay up to that point. The next line requires Splash to have finished by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        // Removes the intent Splash started from the application's queue, so each call sees only
        // the latest start.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The guide opened by a first start, scrolled to its last page, where the agreement opens. */
    private Dialog agreement(WelcomeActivity guide) throws InterruptedException {
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        assertEquals(5, pager.getAdapter().getCount());
        // Index 4 is the last of the five pages, and false skips the scroll animation. The idle
        // lets the page change reach whatever opens the dialog before the latest dialog is read.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_content);
        // The dialog's text appears only after a delay, so until polls the main looper for up to
        // ten seconds until the agreement's opening line is there.
        until(() -> content.getText().toString().contains("一、本软件在车机上提供导航"));
        return dialog;
    }

    @Test
    public void firstStartShowsTheGuideAndAgreementThenLaterStartsTheHomeScreen() throws Exception {
        // Only the file server is started; the vendor and OSS servers stay off.
        serve(false, true, false);
        Intent next = startSplash();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        // Drops anything started while the guide was being set up, so started() below sees only
        // what the button starts.
        shadowOf(app).clearNextStartedActivities();
        agreement(guide).findViewById(R.id.tv_use).performClick();
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(guide.isFinishing());
        // A new start now goes straight to the home screen, which shows the acceptance was stored.
        assertEquals(MainActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void refusingTheAgreementClosesTheGuide() throws Exception {
        serve(false, true, false);
        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class, startSplash()).setup().get();
        shadowOf(app).clearNextStartedActivities();
        agreement(guide).findViewById(R.id.tv_cancle).performClick();
        assertTrue(guide.isFinishing());
        assertNull(started());
        // After a refusal, the next start opens the guide again.
        assertEquals(WelcomeActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void anAgreementPageWithoutStyleIsShownWholeAndOpensOnce() throws Exception {
        serve(false, true, false);
        File page = new File(app.getCacheDir(), "plain.html");
        Files.write(page.toPath(), "<p>一、本软件在车机上提供导航</p>".getBytes(StandardCharsets.UTF_8));
        // Points the agreement page at the file written above; the finally block clears the
        // property so later tests get the usual page.
        System.setProperty("privacy.page", page.getPath());
        try {
            WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class, startSplash()).setup().get();
            agreement(guide);
            // a drag on the last page leaves the one agreement open
            ViewPager pager = guide.findViewById(R.id.vp_guide);
            pager.beginFakeDrag();
            // A negative offset drags the pager forward, past its last page.
            pager.fakeDragBy(-10);
            pager.endFakeDrag();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        } finally {
            System.clearProperty("privacy.page");
        }
    }
}
