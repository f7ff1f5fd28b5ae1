/*
 * Starts the notification service with an intent whose byValue extra is "notification" and whose
 * musicName extra names a track. It then reads, through Robolectric's shadows, the notification
 * the service put in the foreground.
 */
package com.lannoro.vis.applications.eagvisplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.lannoro.vis.applications.eagvisplayer.service.NotificationService;
import com.lannoro.vis.car.EagvisApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The now-playing notification the player posts for a track. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Test
    public void notificationByValuePostsOngoingTrackNotification() {
        Intent intent = new Intent(EagvisApplication.getInstance(), NotificationService.class)
                .putExtra("byValue", "notification").putExtra("musicName", "Singer-Song.mp3");
        // create() runs first; startCommand(0, 1) then delivers the intent with no flags and start
        // id 1.
        NotificationService service = Robolectric.buildService(NotificationService.class, intent)
                .create().startCommand(0, 1).get();

        Notification posted = shadowOf(service).getLastForegroundNotification();
        // Expected: notification id 1 on channel my_channel_02, with the ongoing flag set, the
        // musicName text as content text and the app name as title.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("my_channel_02", posted.getChannelId());
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Singer-Song.mp3", shadowOf(posted).getContentText());
        assertEquals(service.getString(R.string.app_name), shadowOf(posted).getContentTitle());
    }
}
