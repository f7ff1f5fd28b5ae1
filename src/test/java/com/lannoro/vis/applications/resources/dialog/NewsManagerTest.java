/*
 * Robolectric test of the NewsManager banner. It sets a click listener, content, user name and
 * icon on the singleton and shows it for 3000 ms. The window manager's shadow then lists the views
 * that were added. Advancing the main looper's clock checks that the countdown text drops each
 * second and that the banner is removed once its time has run out.
 */
package com.lannoro.vis.applications.resources.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannoro.vis.applications.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The message banner shows its content with a countdown, closes by itself and runs its click listener. */
@RunWith(RobolectricTestRunner.class)
public class NewsManagerTest {
    @Test
    public void bannerCountsDownClosesAndTakesTaps() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The shadow records the views added to the window manager, so the banner can be found
        // without real windows.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm);
        NewsManager news = NewsManager.getInstance();
        // A one-element array lets the lambda record the tap.
        final boolean[] tapped = {false};
        news.setOnClickListener(v -> tapped[0] = true);
        news.setContent("Lunch at noon");
        news.setUserName("Ann");
        news.setTypeIcon(R.drawable.ic_hotspot);
        news.show(3000);

        List<View> shown = windows.getViews();
        assertEquals(1, shown.size());
        View banner = shown.get(0);
        assertEquals("Lunch at noon", ((TextView) banner.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("3 S", ((TextView) banner.findViewById(R.id.tv_seconds)).getText().toString());
        banner.findViewById(R.id.rl_msg).performClick();
        assertTrue(tapped[0]);

        // idleFor moves the looper clock forward and runs the tasks that fall due, so one second
        // makes "3 S" become "2 S".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2 S", ((TextView) banner.findViewById(R.id.tv_seconds)).getText().toString());
        // Four seconds have now passed in total, more than the 3000 ms given to show(), so the
        // banner must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(windows.getViews().isEmpty());
    }
}
