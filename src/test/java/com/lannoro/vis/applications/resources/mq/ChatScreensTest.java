/*
 * Robolectric tests that fill the app's SQLite Chat and Contacts tables through SQLiteHelper, then
 * build the conversation list and chat screens and check what their lists show. setUp empties both
 * tables, and store seeds peers and messages. The helpers then drive the screens with row clicks,
 * long presses and a direct call to the refresh listener, and read back the adapters' data or the
 * bound row views. After every gesture the main looper is idled so posted work has run before any
 * assertion. The NUMINFO and TIMEINFO preference maps are checked alongside the tables.
 */
package com.lannoro.vis.applications.resources.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.mq.helper.SQLiteHelper;
import com.lannoro.vis.applications.resources.mq.model.Contacts;
import com.lannoro.vis.applications.resources.mq.model.Record;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.utils.JsonOwnUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The conversation list and a conversation's history on what SQLite holds (no hosts involved). */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    /**
     * Two peer ids used as Fid by several tests: a nine-digit one and a 32-character hex one.
     */
    public static final String PHONE = "100000001", CAR = "0123456789abcdef0123456789abcdef";
    private Application app;
    private SQLiteHelper helper;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        helper = new SQLiteHelper(app);
        // Emptying both tables before each test means counts and list positions reflect only what
        // that test stores.
        clear(helper);
    }

    @Test
    public void listShowsLastMessageTimeAndBadgeAndPullReloads() throws Exception {
        // Messages 1 to 3 are stored at 08:01 to 08:03. The row should show the last one, with its
        // time cut to minutes: "2020-05-01 08:03".
        store(PHONE, "Li Lei", 1, 3);
        // The unread count of 3 stored for the peer is expected to come back as the record's num.
        SpUtil.putMap(app, "NUMINFO", Collections.singletonMap(PHONE, 3));
        MessageRecordActivity list = Robolectric.buildActivity(MessageRecordActivity.class).setup().get();
        View row = row(list, R.id.rv_record, 0);
        assertEquals("Li Lei", text(row, R.id.tv_nick_name));
        assertEquals("message 3", text(row, R.id.item_context));
        assertEquals("2020-05-01 08:03", text(row, R.id.iv_time));
        assertEquals(3, (int) records(list, R.id.rv_record).get(0).getNum());

        // Message 4 is added after the screen loaded, so it only shows once the refresh listener
        // reloads from SQLite.
        store(PHONE, "Li Lei", 4, 4);
        pull(list.findViewById(R.id.swipe_refresh));
        assertEquals("message 4", text(row(list, R.id.rv_record, 0), R.id.item_context));
    }

    @Test
    public void openedConversationShowsFifteenAndOlderOnPull() throws Exception {
        store(CAR, "Blue van", 1, 20);
        // Two unread messages for the van. Clicking its row is expected to leave NUMINFO empty.
        SpUtil.putMap(app, "NUMINFO", new HashMap<>(Collections.singletonMap(CAR, 2)));
        MessageRecordActivity list = Robolectric.buildActivity(MessageRecordActivity.class).setup().get();
        row(list, R.id.rv_record, 0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CAR, open.getStringExtra("Fid"));
        assertEquals("Blue van", open.getStringExtra("NickName"));
        assertTrue(SpUtil.getMap(app, "NUMINFO").isEmpty());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        idle();
        List<Record> shown = records(chat, R.id.rv_record_details);
        // The first page holds the newest 15 of 20 messages, oldest first: 20 - 15 + 1 = 6, so it
        // runs from message 6 to message 20.
        assertEquals(15, shown.size());
        assertEquals("message 6", shown.get(0).getContent());
        assertEquals("message 20", shown.get(14).getContent());
        // `shown` is reused after the pull, so this relies on the adapter updating its data list
        // in place as older rows are added in front.
        pull(chat.findViewById(R.id.swipe_refresh));
        assertEquals(20, shown.size());
        assertEquals("message 1", shown.get(0).getContent());
    }

    @Test
    public void pullShowsTheSixteenthRowAndASingleRowOnlyOnce() throws Exception {
        // With 16 messages the first page is messages 2 to 16, and the pull adds message 1, giving
        // 16. With a single message the page already holds it, so the pull must not add it a
        // second time.
        store(CAR, "Blue van", 1, 16);
        store(PHONE, "Li Lei", 1, 1);
        for (String fid : new String[]{CAR, PHONE}) {
            Intent open = new Intent(app, ChatActivity.class).putExtra("Fid", fid).putExtra("NickName", "x");
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
            idle();
            List<Record> shown = records(chat, R.id.rv_record_details);
            pull(chat.findViewById(R.id.swipe_refresh));
            assertEquals(CAR.equals(fid) ? 16 : 1, shown.size());
            assertEquals("message 1", shown.get(0).getContent());
        }
    }

    @Test
    public void olderDatabaseOpensAndClearedChatTableTakesNewRows() {
        helper.deleAll();
        // insert is expected to return a positive value for a stored row.
        assertTrue(helper.insert(PHONE, "", "{}") > 0);
        // Marking the file as version 1 means the fresh SQLiteHelper below opens a database that
        // claims the older version. The stored row must still be found through it.
        helper.getWritableDatabase().setVersion(1);
        helper.close();
        assertEquals(1, new SQLiteHelper(app).query(new String[]{PHONE}).getCount());
    }

    @Test
    public void deletesAConversationThenAMessageAfterConfirming() throws Exception {
        store(PHONE, "Li Lei", 1, 1);
        store(CAR, "Blue van", 1, 2);
        MessageRecordActivity list = Robolectric.buildActivity(MessageRecordActivity.class).setup().get();
        // Row 0 is expected to be the phone peer. Deleting it removes its messages and its
        // contact, and leaves an empty string as its TIMEINFO entry.
        deleteRow(list, R.id.rv_record, 0);
        assertEquals(1, records(list, R.id.rv_record).size());
        assertEquals(0, helper.query(new String[]{PHONE}).getCount());
        assertEquals(0, helper.queryContacts(PHONE).getCount());
        assertEquals("", SpUtil.getMap(app, "TIMEINFO").get(PHONE));

        Intent open = new Intent(app, ChatActivity.class).putExtra("Fid", CAR).putExtra("NickName", "Blue van");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // Deleting message 1 of the van's two leaves message 2 first, with one row left in the
        // table.
        deleteRow(chat, R.id.rv_record_details, 0);
        assertEquals("message 2", records(chat, R.id.rv_record_details).get(0).getContent());
        assertEquals(1, helper.query(new String[]{CAR}).getCount());
    }

    /** Long press opens the row's swipe menu; its delete item asks, and the sheet's confirm deletes. */
    private static void deleteRow(Activity screen, int list, int position) {
        View row = row(screen, list, position);
        row.performLongClick();
        ((ViewGroup) row.findViewById(com.yanzhenjie.recyclerview.R.id.swipe_right)).getChildAt(0).performClick();
        // The first child of the swipe_right menu is the delete item. Clicking it opens a dialog,
        // and that dialog's txt_sure view confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_sure).performClick();
        // Deletion and the list refresh are posted to the main looper, so the caller's assertions
        // need it idled first.
        idle();
    }

    /** Messages from a peer at 2020-05-01 08:0n, contact added with the first. */
    private void store(String fid, String name, int from, int to) {
        // The contact is only added when the peer has none, so calling store repeatedly for one
        // peer keeps a single contact row.
        if (helper.queryContacts(fid).getCount() == 0) {
            Contacts contact = new Contacts();
            contact.setFid(fid);
            // The display name goes into the avatar field, and the list's nick name text is
            // asserted against it.
            contact.setAvatar(name);
            helper.insertContacts(fid, JsonOwnUtil.toJsonString(contact));
        }
        for (int i = from; i <= to; i++) {
            Record record = new Record();
            record.setType(1);
            record.setFid(fid);
            record.setAvatar(name);
            record.setStatus(2);
            record.setContent("message " + i);
            // The minute comes from i, for example i = 3 gives "2020-05-01 08:03:00". %02d keeps
            // order by text and by time the same for i up to 59.
            record.setTime(String.format("2020-05-01 08:%02d:00", i));
            helper.insert(fid, "", JsonOwnUtil.toJsonString(record));
        }
    }

    /**
     * A null where clause deletes every row but keeps the tables and their schema.
     */
    static void clear(SQLiteHelper helper) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("Chat", null, null);
        db.delete("Contacts", null, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View row(Activity screen, int list, int position) {
        // Idling first lets the list bind its rows. findViewHolderForAdapterPosition returns null
        // for a position that is not laid out, which would throw here.
        idle();
        return ((SwipeRecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings("unchecked")
    static List<Record> records(Activity screen, int list) {
        // getOriginAdapter unwraps SwipeRecyclerView's own adapter to reach the BaseQuickAdapter,
        // and getData is its live list.
        return ((BaseQuickAdapter<Record, ?>) ((SwipeRecyclerView) screen.findViewById(list)).getOriginAdapter()).getData();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** What the pull gesture ends in: the layout's refresh listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // The private mListener field is read by reflection and onRefresh is called directly, so
        // this breaks if the support library renames that field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        idle();
    }
}
