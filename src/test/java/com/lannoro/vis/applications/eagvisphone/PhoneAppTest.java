/*
 * Runs PhoneActivity against a Phone object that connects over sockets to the car's address after
 * Host.prepare. setUp clears the static client and receiver registries and driverIp, so one test's
 * clients never reach another; tearDown disconnects the phone and stops the socket listener. Each
 * test acts on the screen, waits with until for the effect, and then checks both what the activity
 * shows and which commands reached the phone, through phone.await and the command name.
 */
package com.lannoro.vis.applications.eagvisphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoro.start.Host;
import com.lannoro.stubs.Phone;
import com.lannoro.vis.applications.eagvisphone.ui.PhoneActivity;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.services.communicationservice.CommunicationUtils;
import com.lannoro.vis.utils.SocketManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The phone screen from the home tile, with the driver's phone (the stand-in) on the car's network. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAppTest {
    private Application app;
    private Phone phone;
    private PhoneActivity activity;

    @Before
    public void setUp() throws Exception {
        // These registries are static and outlive a test, so they are emptied before the phone
        // connects.
        CommunicationUtils.Clients.clear();
        CommunicationUtils.COMMAND_RECEIVERS.clear();
        PhoneActivity.driverIp = "";
        app = RuntimeEnvironment.getApplication();
        Host.prepare(app);
        // The phone connects before the activity opens, so it is already a known client when the
        // screen starts.
        phone = new Phone("127.0.0.2", "Li Na").connect("127.0.0.1");
    }

    @After
    public void tearDown() {
        phone.disconnect();
        SocketManager.getInstance().stopListen();
    }

    private void open() {
        activity = Robolectric.buildActivity(PhoneActivity.class, new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setComponent(new ComponentName(app, PhoneActivity.class))).setup().get();
    }

    /**
     * Each pass advances the looper clock by 100 ms, so delayed posts also run, and sleeps 10 ms
     * of real time for the socket threads. It fails after 20 seconds of wall time.
     */
    private static void until(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); SystemClock.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private ListView list() {
        return activity.findViewById(R.id.lv_contacts);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_name)).getText().toString();
    }

    private String row(int i) {
        // populateItems makes the ListView create its child views, without which getChildAt would
        // return null.
        shadowOf(list()).populateItems();
        return ((TextView) list().getChildAt(i).findViewById(R.id.tv_phone)).getText().toString();
    }

    @Test
    public void chosenDriversRecordsSearchCallAndTheDriverLeavingAndComingBack() throws Exception {
        open();
        activity.findViewById(R.id.ll_contacts).performClick();
        // With one phone connected, the driver list has one row.
        until(() -> list().getAdapter().getCount() == 1);
        list().performItemClick(null, 0, 0);
        assertEquals("司机：Li Na", title());
        // The choice is saved as the phone's address and name joined by "@", the same format the
        // second test seeds.
        assertEquals("127.0.0.2@Li Na", SpUtil.getString(app, "driver"));
        // After a driver is chosen, the list switches to that driver's six records.
        until(() -> list().getAdapter().getCount() == 6);
        assertEquals("13912345678", row(0));

        for (int key : new int[]{R.id.ll_num1, R.id.ll_num3, R.id.ll_num9}) activity.findViewById(key).performClick();
        // Each key press sends a search, and the phone sees the typed text "139" in the
        // charsequence field; the matches then narrow the list to one row.
        assertEquals("139", new JSONObject(phone.await("get_client_phone_search", 10000).getMessageBody()).getString("charsequence"));
        until(() -> list().getAdapter().getCount() == 1);

        list().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog call = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ClassPhone")).getDialog();
        call.findViewById(R.id.btn_call).performClick();
        // The call button sends the number to the phone as phoneNumber in a get_client_phone_one
        // command.
        assertEquals("13912345678", new JSONObject(phone.await("get_client_phone_one", 10000).getMessageBody()).getString("phoneNumber"));

        phone.disconnect();
        // When the driver leaves, the title switches to a fixed prompt string and the list is
        // emptied.
        until(() -> "请切换司机".equals(title()));
        assertEquals(0, list().getAdapter().getCount());
        phone.connect("127.0.0.1");
        // After reconnecting, the phone has seven records: the six from before plus the call just
        // made.
        until(() -> "司机：Li Na".equals(title()) && list().getAdapter().getCount() == 7);
        assertEquals("13912345678", row(0)); // the call just made, at the top of the driver's records
    }

    @Test
    public void savedDriverIsTakenAtOnceItsIncomingCallsAreAnsweredOrRejectedAndItsLeavingClearsTheRecords() throws Exception {
        // A saved driver in the "@" format makes the activity take that phone as current without
        // the list being opened.
        SpUtil.putString(app, "driver", "127.0.0.2@Li Na");
        open();
        until(() -> CommunicationUtils.Clients.get("127.0.0.2").getIsCurrent() && list().getAdapter() != null
                && list().getAdapter().getCount() == 6);
        assertEquals("司机：Li Na", title());

        // The incoming sheet shows the ringing number and the name the phone's contacts hold for
        // it.
        phone.ring("13800138000");
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("13800138000", ((TextView) sheet.findViewById(R.id.tv_incoming_number)).getText().toString());
        assertEquals("张伟", ((TextView) sheet.findViewById(R.id.tv_incoming_name)).getText().toString());
        // Allowing the call sends the answer command and closes the sheet.
        sheet.findViewById(R.id.btn_allow).performClick();
        assertNotNull(phone.await("get_client_answer_ringing_call", 10000));
        assertFalse(sheet.isShowing());

        phone.ring("15555550199");
        // The latest dialog is compared by identity, so the wait ends only when a new sheet
        // appears.
        until(() -> ShadowDialog.getLatestDialog() != sheet);
        Dialog unknown = ShadowDialog.getLatestDialog();
        // A number absent from the contacts shows a fixed label in place of a name.
        assertEquals("未知联系人", ((TextView) unknown.findViewById(R.id.tv_incoming_name)).getText().toString());
        unknown.findViewById(R.id.btn_refuse).performClick();
        assertNotNull(phone.await("get_client_reject_call", 10000));

        // the driver list was never opened: its leaving still clears its records
        phone.disconnect();
        until(() -> "请切换司机".equals(title()));
        assertEquals(0, list().getAdapter().getCount());
    }
}
