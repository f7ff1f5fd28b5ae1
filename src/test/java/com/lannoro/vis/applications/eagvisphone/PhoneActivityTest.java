/*
 * Opens PhoneActivity through the same intent the home screen's phone tile builds, with the
 * communication service made unbindable. The tests then check the dial pad, the call key's length
 * limit, and the call dialog. All three tests build a new activity through openFromHomeTile. The
 * last test also sends search reply chunks straight into the activity's private receive callback
 * and checks that they are joined into one contact.
 */
package com.lannoro.vis.applications.eagvisphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.lannoro.vis.applications.eagvisphone.ui.PhoneActivity;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.car.ICommunicationGages;
import com.lannoro.vis.entity.MessageHeaderEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The phone screen opened as the home screen's phone tile opens it: its dial pad and the call key's length rule. */
@RunWith(RobolectricTestRunner.class)
public class PhoneActivityTest {

    /**
     * Under Robolectric, startActivity only records the intent on the shadow, so the recorded
     * intent is taken back and handed to buildActivity, which runs it through setup.
     */
    private static ActivityController<PhoneActivity> openFromHomeTile() {
        EagvisApplication app = EagvisApplication.getInstance();
        // The communication hub is not in this build yet: binding to it fails, as on a device.
        shadowOf(app).declareComponentUnbindable(app.convertComponetName("",
                "com.lannoro.vis.services.communicationservice.CommunicationService"));
        // GetApps.startApp(3) with nothing saved: the component by class name, in a new task.
        Intent tile = new Intent();
        tile.setComponent(app.convertComponetName("", PhoneActivity.class.getName()));
        tile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(tile);
        // This is the intent as the application recorded it, including the component and the
        // NEW_TASK flag.
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PhoneActivity.class, started).setup();
    }

    @Test
    public void dialPadDigitsStarHashDeleteAndClear() {
        PhoneActivity activity = openFromHomeTile().get();
        EditText number = activity.findViewById(R.id.et_phone);
        // The expected text shows the mapping: num1, num3 and num8 type digits, num10 types "*",
        // num0 types "0", and num11 types "#".
        int[] keys = {R.id.ll_num1, R.id.ll_num3, R.id.ll_num8, R.id.ll_num10, R.id.ll_num0, R.id.ll_num11};
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
        assertEquals("138*0#", number.getText().toString());
        // Delete removes only the last character, "#", and leaves the cursor at the end, offset 5
        // of "138*0".
        activity.findViewById(R.id.iv_delete).performClick();
        assertEquals("138*0", number.getText().toString());
        assertEquals(5, number.getSelectionEnd());
        // A long press on delete clears the whole field.
        activity.findViewById(R.id.iv_delete).performLongClick();
        assertEquals("", number.getText().toString());
    }

    @Test
    public void callAcceptsElevenKeysAndRefusesTwelve() {
        PhoneActivity activity = openFromHomeTile().get();
        EditText number = activity.findViewById(R.id.et_phone);
        // This is 12 characters, one over the limit: the call key shows the number_error toast and
        // adds no dialog.
        number.setText("138001380001");
        activity.findViewById(R.id.ll_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.number_error), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ClassPhone"));

        // This 11-character value includes "#", so the limit counts keys typed, not just digits.
        number.setText("1380013800#");
        activity.findViewById(R.id.ll_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ClassPhone");
        TextView shown = dialog.getDialog().findViewById(R.id.tv_app_number);
        assertEquals("1380013800#", shown.getText().toString());
    }

    @Test
    public void callDialogOutlivesARecreationAndShortSearchChunksWait() {
        ActivityController<PhoneActivity> controller = openFromHomeTile();
        controller.get().<EditText>findViewById(R.id.et_phone).setText("10086");
        controller.get().findViewById(R.id.ll_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is shown before the recreation, so the fragment manager must restore it with
        // the number it showed.
        PhoneActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ClassPhone");
        assertEquals("10086", ((TextView) dialog.getDialog().findViewById(R.id.tv_app_number)).getText().toString());
        // The call button removes the dialog fragment, so the tag no longer resolves.
        dialog.getDialog().findViewById(R.id.btn_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ClassPhone"));

        // a search reply whose middle chunk is shorter than a terminator
        ICommunicationGages callback = ReflectionHelpers.getField(activity, "receiveCallback");
        // The first chunk is the JSON without its closing brace; the second chunk is that
        // one-character brace; "####" ends the reply. Joined, the first two make one contact.
        for (String chunk : new String[]{"{\"contact\":[{\"phoneNumber\":\"10086\"}]", "}", "####"}) {
            MessageHeaderEntity reply = new MessageHeaderEntity();
            reply.setCommandText("get_client_phone_search");
            reply.setMessageBody(chunk);
            // Each chunk carries the same command text, so all three go to the same search
            // handling.
            callback.onReceiveCommand("127.0.0.2", reply);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The contact is stored under the current driverIp key, and a wrongly joined or truncated
        // reply would leave no single entry.
        assertEquals(1, PhoneActivity.contactsMap.get(PhoneActivity.driverIp).size());
    }
}
