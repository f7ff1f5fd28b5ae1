/*
 * End-to-end chat tests between the car and websocket phones. Once per class, an MqRelay stub and
 * an OssServer stub (backed by a temp folder) start, and the "oss.endpoint" property is pointed at
 * the OSS stub. Before each test, a fresh VendorServer starts, the car id is fixed, the chat store
 * is cleared, MqClient registers as AUTO, and Phone 100000001 connects. The tests drive the chat,
 * message-list and location-picker activities, then check what the phone receives, what the
 * adapters hold, the SQLite rows and the SharedPreferences count map. Delivery runs on other
 * threads, so await idles the main looper and polls for up to 10 s. tearDown closes both
 * connections and waits until MqManager is no longer alive.
 */
package com.lannoro.vis.applications.resources.mq;

import static com.lannoro.vis.applications.resources.mq.ChatScreensTest.idle;
import static com.lannoro.vis.applications.resources.mq.ChatScreensTest.records;
import static com.lannoro.vis.applications.resources.mq.ChatScreensTest.row;
import static com.lannoro.vis.applications.resources.mq.ChatScreensTest.text;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.lannoro.bean.UserBean;
import com.lannoro.mq.MqClient;
import com.lannoro.mq.MqManager;
import com.lannoro.mq.interfaces.Callback;
import com.lannoro.stubs.MqRelay;
import com.lannoro.stubs.OssServer;
import com.lannoro.stubs.VendorServer;
import com.lannoro.util.Constant;
import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.mq.helper.SQLiteHelper;
import com.lannoro.vis.applications.resources.mq.model.Record;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.utils.EagDevice;
import com.lannoro.vis.utils.JsonOwnUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * The car (MqClient, registered as AUTO) chatting with phones registered at the relay stand-in,
 * friend status from the vendor stand-in, files through the OSS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRelayTest {
    /**
     * Shared by all tests in the class; started in startHosts and stopped in stopHosts.
     */
    private static MqRelay relay;
    private static OssServer oss;
    private static Path ossFolder;
    /**
     * A new stub for each test, so the friend status entries put in one test do not carry over.
     */
    private VendorServer vendor;
    private Application app;
    private String car;
    private Phone phone;

    @BeforeClass
    public static void startHosts() throws Exception {
        relay = MqRelay.start(MqRelay.PORT);
        ossFolder = Files.createTempDirectory("oss");
        oss = OssServer.start(OssServer.PORT, ossFolder);
        System.setProperty("oss.endpoint", "http://127.0.0.1:" + OssServer.PORT);
    }

    @AfterClass
    public static void stopHosts() throws Exception {
        relay.stop();
        oss.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots statically, while each test has storage of its own
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        // one car id for the whole run (MqSendInfo keeps the first it reads)
        SpUtil.putString(app, "SP_DEVICES_ID", ChatScreensTest.CAR);
        // Read back through EagDevice, so assertions compare against the sender id that the client
        // actually uses.
        car = EagDevice.getUniqueID(app);
        // Emptied before each test so that the row counts asserted below count only this test's
        // messages.
        ChatScreensTest.clear(new SQLiteHelper(app));
        vendor = VendorServer.start();
        CountDownLatch registered = new CountDownLatch(1);
        String[] failed = {null};
        // Both callbacks release the latch; a failure message is kept so that the check below can
        // fail with it instead of running on unregistered.
        MqClient.getInstance().register(app, Constant.Platform.AUTO, new UserBean(), new Callback() {
            public void onSucceed(String sessionId) { registered.countDown(); }
            public void onFailure(int code, String msg) { failed[0] = msg; registered.countDown(); }
        });
        assertTrue("car registered", registered.await(30, SECONDS));
        org.junit.Assert.assertNull(failed[0]);
        // Created only after the car is registered.
        phone = new Phone("100000001");
    }

    @After
    public void tearDown() throws Exception {
        vendor.stop();
        // phone is null when setUp failed before creating it.
        if (phone != null) phone.closeBlocking();
        MqClient.getInstance().close();
        // Waits until the old connection is down, so the next setUp registers afresh.
        await(() -> !MqManager.getInstance().isAlive());
    }

    @Test
    public void textIsStoredShownAndDeliveredAndMarkedWhenThePeerBlocks() throws Exception {
        ChatActivity chat = chat(phone.id);
        send(chat, "hello phone");
        JSONObject got = phone.next();
        // The phone gets the outer message, whose senderId is the car; the text itself is inside
        // the nested messageBody JSON.
        assertEquals(car, got.getString("senderId"));
        assertEquals("hello phone", body(got).getString("msg"));
        await(() -> records(chat, R.id.rv_record_details).size() == 1);
        assertEquals("hello phone", text(row(chat, R.id.rv_record_details, 0), R.id.tv_content));
        assertEquals(1, new SQLiteHelper(app).query(new String[]{phone.id}).getCount());

        // A key of the form "A>B" with value 1 marks A as blocking B; here the phone blocks the
        // car, so the next sent row must show the rejection note.
        vendor.friends.put(phone.id + ">" + car, 1);
        send(chat, "still there?");
        await(() -> records(chat, R.id.rv_record_details).size() == 2);
        assertEquals(View.VISIBLE, row(chat, R.id.rv_record_details, 1).findViewById(R.id.tv_rejection_info).getVisibility());
    }

    @Test
    public void messageShowsInTheOpenChatAndWithABadgeInTheList() throws Exception {
        ChatActivity chat = chat(phone.id);
        phone.send(car, "TEXT", "hi car");
        await(() -> records(chat, R.id.rv_record_details).size() == 1);
        assertEquals("hi car", text(row(chat, R.id.rv_record_details, 0), R.id.tv_content));

        // A second phone sends two messages while the list screen is open.
        MessageRecordActivity list = Robolectric.buildActivity(MessageRecordActivity.class).setup().get();
        Phone other = new Phone("100000002");
        other.send(car, "TEXT", "first");
        other.send(car, "TEXT", "second");
        // Also waits until the count is set on that row, since the row can appear before its count
        // does.
        await(() -> records(list, R.id.rv_record).size() == 2 && records(list, R.id.rv_record).get(1).getNum() != null);
        Record row = records(list, R.id.rv_record).get(1);
        // The row at index 1 must be the second phone's entry, with an unread count of 2 and
        // "second" as its latest text.
        assertEquals(2, (int) row.getNum());
        assertEquals("second", text(ChatScreensTest.row(list, R.id.rv_record, 1), R.id.item_context));
        other.closeBlocking();
    }

    @Test
    public void locationIsPickedSentAndOpensNavigation() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission and a last known GPS fix give the location picker a position to send.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ChatActivity chat = chat(phone.id);
        chat.findViewById(R.id.iv_chat_location).performClick();
        // The chat asks for a location through startActivityForResult; that intent is replayed
        // into a real ShareLocActivity.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        ShareLocActivity picker = Robolectric.buildActivity(ShareLocActivity.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.et_loc_name)).setText("Office");
        picker.findViewById(R.id.btn_send_loc).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and data back to the chat, as the system would after the
        // picker finishes.
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        JSONObject sent = body(phone.next());
        assertEquals("Office", sent.getString("title"));
        assertEquals(31.2304, sent.getDouble("latitude"), 1e-9);
        await(() -> records(chat, R.id.rv_record_details).size() == 1);
        // Tapping the location row starts a navigation intent whose URI carries the picked name
        // and the longitude in its query parameters.
        row(chat, R.id.rv_record_details, 0).performClick();
        Uri navigation = shadowOf(chat).getNextStartedActivity().getData();
        assertEquals("androidamap", navigation.getScheme());
        assertEquals("Office", navigation.getQueryParameter("poiname"));
        assertEquals("121.4737", navigation.getQueryParameter("lon"));
    }

    @Test
    public void fileGoesThroughTheCloudAndTheReceiverFetchesDeletesAndOpensIt() throws Exception {
        File picked = new File(app.getCacheDir(), "notes.txt");
        Files.write(picked.toPath(), "route notes".getBytes());
        ShadowSettings.setCanDrawOverlays(true);
        ChatActivity chat = chat(phone.id);
        chat.findViewById(R.id.iv_chat_files).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the GET_CONTENT request with a file URI for the prepared file.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        JSONObject file = body(phone.next());
        assertEquals("remote", file.getString("transferType"));
        Calendar now = Calendar.getInstance();
        // The object key is built from the current date with no zero padding: Calendar.MONTH
        // counts from 0, so month index 2 becomes "3" and day 5 stays "5".
        String key = "mq_storage/" + now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + "/notes.txt";
        assertEquals(key, file.getString("url"));
        // The uploaded bytes must be in the stub's "lannoro-mq" bucket under that key.
        Path object = oss.object("lannoro-mq", key);
        assertArrayEquals("route notes".getBytes(), Files.readAllBytes(object));
        // After the upload, the bubble text becomes the file name, two spaces and "100%".
        await(() -> records(chat, R.id.rv_record_details).get(0).getContent().equals("notes.txt  100%"));

        // the phone passes the same file message back: the car fetches it, clears the cloud copy and opens it
        shadowOf(app).clearNextStartedActivities();
        phone.send(car, "IMAGE", file);
        Intent view = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // After the car downloads the file, the cloud copy must be deleted.
        assertFalse(Files.exists(object));
        // The stored record is the JSON in the last row's chatContextMy column; its file part must
        // be marked downloaded and point to a local copy holding the same bytes.
        Record stored = JsonOwnUtil.toBeanFromJson(Record.class, last(phone.id));
        assertTrue(stored.getRecordFile().isDownload());
        assertEquals("route notes", new String(Files.readAllBytes(new File(stored.getRecordFile().getDownloadUrl()).toPath())));
    }

    @Test
    public void failedUploadShowsInTheBubble() throws Exception {
        File picked = new File(app.getCacheDir(), "map.txt");
        Files.write(picked.toPath(), "map".getBytes());
        ShadowSettings.setCanDrawOverlays(true);
        // Port 9 on the loopback address has no server here, so the upload fails; the finally
        // block points the property back at the OSS stub for the tests that follow.
        System.setProperty("oss.endpoint", "http://127.0.0.1:9");
        try {
            ChatActivity chat = chat(phone.id);
            chat.findViewById(R.id.iv_chat_files).performClick();
            Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
            shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            // The bubble shows the file name, two spaces, then the app's upload-failed text.
            String failed = "map.txt  " + app.getString(R.string.chat_upload_failed);
            await(() -> records(chat, R.id.rv_record_details).size() == 1 && failed.equals(records(chat, R.id.rv_record_details).get(0).getContent()));
        } finally {
            System.setProperty("oss.endpoint", "http://127.0.0.1:" + OssServer.PORT);
        }
    }

    @Test
    public void messagesAreKeptWhenTheFriendStatusFails() throws Exception {
        // With the vendor stub down, friend-status lookups fail, yet both messages must still be
        // shown and stored.
        vendor.stop();
        ChatActivity chat = chat(phone.id);
        phone.send(car, "TEXT", "no status");
        await(() -> records(chat, R.id.rv_record_details).size() == 1);
        MqCommunicationUtil.getInstance(Robolectric.buildActivity(Activity.class).setup().get()).init(null);
        phone.send(car, "TEXT", "still none");
        // The second message, which arrives after MqCommunicationUtil is set up with a plain
        // activity, must reach the database too, making two rows for this phone.
        await(() -> new SQLiteHelper(app).query(new String[]{phone.id}).getCount() == 2);
    }

    @Test
    public void urlMessageShowsAndOpensTheBrowser() throws Exception {
        ChatActivity chat = chat(phone.id);
        phone.send(car, "URL", "http://www.example.com/route");
        await(() -> records(chat, R.id.rv_record_details).size() == 1);
        View row = row(chat, R.id.rv_record_details, 0);
        assertEquals("http://www.example.com/route", text(row, R.id.tv_content));
        row.performClick();
        Intent browse = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://www.example.com/route", browse.getDataString());
    }

    @Test
    public void blockedPeersLaterMessagesAreDropped() throws Exception {
        // a stranger's message carries the block link (the status from before its receipt)
        ChatActivity chat = chat(phone.id);
        phone.send(car, "TEXT", "buy now");
        await(() -> records(chat, R.id.rv_record_details).size() == 1);
        // The junk note appears on a stranger's message; tapping it opens a dialog whose agree
        // button blocks the sender at the vendor stub (car>phone becomes 1).
        View junk = row(chat, R.id.rv_record_details, 0).findViewById(R.id.tv_junk_info);
        assertEquals(View.VISIBLE, junk.getVisibility());
        junk.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        await(() -> Integer.valueOf(1).equals(vendor.friends.get(car + ">" + phone.id)));

        // A second phone is connected before the blocked phone sends again.
        Phone other = new Phone("100000002");
        phone.send(car, "TEXT", "buy more");
        // the relay has passed that on once the phone's note to itself comes back; the car then
        // handles it before the other phone's message, so once that one is counted the first was dropped
        phone.send(phone.id, "TEXT", "sync");
        // Waits until the phone's note to itself comes back.
        phone.next();
        other.send(car, "TEXT", "hello");
        // The second phone's unread count proves that its message was handled; the blocked message
        // before it must have added nothing to the screen or the database.
        await(() -> SpUtil.getMap(app, "NUMINFO") != null && SpUtil.getMap(app, "NUMINFO").containsKey(other.id));
        assertEquals(1, records(chat, R.id.rv_record_details).size());
        assertEquals(1, new SQLiteHelper(app).query(new String[]{phone.id}).getCount());
        other.closeBlocking();
    }

    @Test
    public void noticeOfAnIncomingMessageOpensItsChat() throws Exception {
        // an unread count saved before (e.g. before a restart) stays beside the new one
        SpUtil.putMap(app, "NUMINFO", new java.util.HashMap<>(java.util.Collections.singletonMap("100000009", 4)));
        MqCommunicationUtil.getInstance(Robolectric.buildActivity(Activity.class).setup().get()).init(null);
        phone.send(car, "TEXT", "parked at gate 3");
        // The notice is a toast with a custom view; await returns it once the main looper has
        // shown it.
        Toast notice = await(ShadowToast::getLatestToast);
        assertEquals("parked at gate 3", text(notice.getView(), R.id.tv_content));
        assertEquals(1, new SQLiteHelper(app).query(new String[]{phone.id}).getCount());
        assertEquals(4, SpUtil.getMap(app, "NUMINFO").get("100000009"));
        assertEquals(1, SpUtil.getMap(app, "NUMINFO").get(phone.id));
        // Tapping the notice opens ChatActivity for the sender, whose id is passed in the "Fid"
        // extra.
        notice.getView().findViewById(R.id.rl_msg).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(phone.id, open.getStringExtra("Fid"));
    }

    /**
     * Opens a chat with the given peer id and a fixed nickname, through the full setup lifecycle.
     */
    private ChatActivity chat(String fid) {
        Intent open = new Intent(app, ChatActivity.class).putExtra("Fid", fid).putExtra("NickName", "Li Lei");
        return Robolectric.buildActivity(ChatActivity.class, open).setup().get();
    }

    private static void send(ChatActivity chat, String text) {
        EditText input = chat.findViewById(R.id.et_input_content);
        input.setText(text);
        // Sends the way the keyboard's send key does, through the editor action instead of a
        // button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private String last(String fid) {
        // The peer id is passed twice as the query's arguments; the last row's chatContextMy
        // column holds the message JSON.
        android.database.Cursor c = new SQLiteHelper(app).queryOnlyOne(new String[]{fid, fid});
        assertTrue(c.moveToFirst());
        return c.getString(c.getColumnIndex("chatContextMy"));
    }

    private static JSONObject body(JSONObject message) throws JSONException {
        // messageBody is a JSON string nested in the outer JSON, so it is parsed a second time.
        return new JSONObject(message.getString("messageBody"));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Maps false to null, so the generic await keeps polling until the condition holds.
        await(() -> condition.getAsBoolean() ? true : null);
    }

    /** Polls (running the main looper) until the value is there. */
    private static <T> T await(java.util.function.Supplier<T> value) throws InterruptedException {
        // Idles the main looper before each read, returns the first non-null value, and fails once
        // 10 s have passed; it sleeps 20 ms between tries.
        for (long end = System.currentTimeMillis() + 10_000; ; Thread.sleep(20)) {
            idle();
            T got = value.get();
            if (got != null) return got;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** A phone user registered at the relay beside the car, speaking the relay's frames. */
    public static class Phone extends WebSocketClient {
        /**
         * Sent as lannoroId when registering, and used as the target id when the car sends.
         */
        public final String id;
        /**
         * Set from the relay's REGISTER reply; it is null in the REGISTER frame itself, where
         * org.json's put with a null value leaves the key out.
         */
        private String session;
        /**
         * Volatile because it is written on the websocket thread and read by the constructor's
         * failure message.
         */
        private volatile Exception error;
        private final CountDownLatch registered = new CountDownLatch(1);
        /**
         * Filled on the websocket thread and drained by next(); the queue's blocking poll gives
         * the 10-second limit.
         */
        private final BlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();

        /**
         * Blocks until the phone is connected and registered as MOBILE, failing after 10 s at each
         * step.
         */
        public Phone(String id) throws Exception {
            super(new URI("ws://127.0.0.1:" + MqRelay.PORT));
            this.id = id;
            assertTrue("phone connected: " + error, connectBlocking(10, SECONDS));
            send(frame("REGISTER", "REQUEST", new JSONObject().put("platForm", "MOBILE").put("lannoroId", id)));
            assertTrue("phone registered", registered.await(10, SECONDS));
        }

        /** The next message the relay delivers: the CommunicationMsgEntity JSON. */
        JSONObject next() throws InterruptedException {
            // poll returns null on timeout, and the assertion turns that into a test failure.
            JSONObject got = inbox.poll(10, SECONDS);
            assertNotNull("phone got a message", got);
            return got;
        }

        public void send(String target, String type, String msg) throws JSONException {
            // Adds a fixed image URL and an avatar field beside the text, in the body shape used
            // for incoming chat messages.
            send(target, type, new JSONObject().put("msg", msg).put("img", "http://img.example/u.png").put("avatar", "Li Lei"));
        }

        void send(String target, String type, JSONObject body) throws JSONException {
            // Each message the phone sends is a COMMUNICATION TRANSMISSION frame with target id,
            // target type 1, message type, and the body as a JSON string.
            send(frame("COMMUNICATION", "TRANSMISSION", new JSONObject().put("targetId", target).put("targetType", 1)
                    .put("messageType", type).put("messageBody", body.toString())));
        }

        private String frame(String category, String direction, JSONObject body) throws JSONException {
            // The messageId is the hex of System.nanoTime(); the inner body is nested as a string
            // rather than as an object.
            return new JSONObject().put("messageId", Long.toHexString(System.nanoTime())).put("sessionId", session)
                    .put("bodyCategory", category).put("direction", direction).put("messageBody", body.toString()).toString();
        }

        @Override
        public void onMessage(String text) {
            try {
                JSONObject env = new JSONObject(text);
                if ("REGISTER".equals(env.optString("bodyCategory"))) {
                    session = env.getString("sessionId");
                    registered.countDown();
                } else if ("COMMUNICATION".equals(env.optString("bodyCategory"))) {
                    inbox.add(new JSONObject(env.getString("messageBody")));
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
            error = ex;
        }
    }
}
