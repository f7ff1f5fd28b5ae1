/*
 * Opens each service's own activity under Robolectric and checks what its buttons do: the
 * communication screen starts its service and kills the app's background process, the application
 * screen starts its service and logs a stored setting, and the location screen logs the system's
 * GPS fix until the screen is destroyed. open builds a screen by explicit class name, started
 * drains the services recorded as started, and click presses the first view showing a label.
 * tearDown reuses HotspotAndLocationTest.stopHub so the hub's listener and scan don't run on into
 * the next test.
 */
package com.lannoro.vis.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lannoro.start.Host;
import com.lannoro.vis.services.applicationservice.ApplicationService;
import com.lannoro.vis.services.communicationservice.CommunicationService;
import com.lannoro.vis.services.vehiclelocationservice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The services' own screens, each doing what its buttons name. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.prepare(app);
    }

    @After
    public void tearDown() throws InterruptedException {
        HotspotAndLocationTest.stopHub();
    }

    private <T extends Activity> T open(Class<T> screen) {
        // setup() takes the screen through create, start and resume, so its services are already
        // started when this returns.
        return Robolectric.buildActivity(screen, new Intent().setClassName(app, screen.getName())).setup().get();
    }

    private List<String> started() {
        List<String> names = new ArrayList<>();
        // Each call removes entries from Robolectric's started-service queue, so a second call
        // returns only services started after the first.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) names.add(intent.getComponent().getClassName());
        return names;
    }

    private static void click(Activity screen, int label) {
        ArrayList<View> buttons = new ArrayList<>();
        // Finds views by their visible text, the label's string in the current locale; get(0)
        // throws if no view shows it.
        screen.getWindow().getDecorView().findViewsWithText(buttons, screen.getString(label), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }

    @Test
    public void communicationScreenStartsTheServiceAndKillsItsProcess() {
        Activity screen = open(com.lannoro.vis.services.communicationservice.MainActivity.class);
        assertTrue(started().contains(CommunicationService.class.getName()));
        click(screen, R.string.services_kill_process);
        // Robolectric records the package passed to killBackgroundProcesses, which must be the
        // app's own.
        assertEquals(app.getPackageName(), shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    @Test
    public void applicationScreenStartsTheServiceAndReadsTheHotspotServiceSetting() {
        // A JSON array string saved under "demo" in "apControlService", which the button must log
        // unchanged under the tag "newClient".
        app.getSharedPreferences("apControlService", Context.MODE_PRIVATE).edit().putString("demo", "[\"ap\"]").commit();
        Activity screen = open(com.lannoro.vis.services.applicationservice.activity.MainActivity.class);
        assertTrue(started().contains(ApplicationService.class.getName()));
        click(screen, R.string.application_service);
        assertTrue(ShadowLog.getLogsForTag("newClient").stream().anyMatch(log -> log.msg.equals("[\"ap\"]")));
    }

    @Test
    public void locationScreenTakesTheSystemsFix() throws Exception {
        Class<com.lannoro.vis.services.vehiclelocationservice.baidu.MainActivity> location = com.lannoro.vis.services.vehiclelocationservice.baidu.MainActivity.class;
        ActivityController<?> controller = Robolectric.buildActivity(location, new Intent().setClassName(app, location.getName())).setup();
        Activity screen = (Activity) controller.get();
        TextView city = screen.findViewById(R.id.location_info);
        // Seeded with "-" so the loop keeps sending fixes until the screen clears the text, for at
        // most 60 fixes.
        city.setText("-");
        for (int i = 0; i < 60 && city.getText().length() > 0; i++) HotspotAndLocationTest.gpsFix(app);
        // AMap names the city from its own network service, out of reach here: a GPS fix has none.
        assertEquals("", city.getText().toString());
        // The fix's coordinates must reach the log, beginning as shown.
        assertTrue(ShadowLog.getLogsForTag("Tag").stream().anyMatch(log -> log.msg.startsWith("latitude:48.8584,longitude:2.2945,")));
        // once the screen is gone, its location client is too
        controller.destroy();
        // Logs are cleared so only fixes after destroy are checked, and none of the ten may log a
        // position.
        ShadowLog.clear();
        for (int i = 0; i < 10; i++) HotspotAndLocationTest.gpsFix(app);
        assertFalse(ShadowLog.getLogsForTag("Tag").stream().anyMatch(log -> log.msg.startsWith("latitude:")));
    }
}
