/*
 * Runs the communication hub end to end under Robolectric in a 1024 by 600 landscape
 * configuration, with Phone objects connecting over loopback. Tests cover presence broadcasts,
 * discovery through a network scan, choosing the current phone, files, links and navigation pushed
 * from a phone, commands and streams relayed to an app registered through CommunicationGates and
 * its reply, the home screen's answers, the sync tab, and the application service's lists and
 * update prompt. setUp resets static state shared between tests, CommunicationUtils' maps and the
 * FileProvider cache; tearDown disconnects every phone made through phone() and stops the hub's
 * listener. until, monitor and started poll with a 20 s wall-clock limit.
 */
package com.lannoro.vis.services.communicationservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lannoro.start.Host;
import com.lannoro.stubs.Phone;
import com.lannoro.vis.applications.eagvislauncher.ui.LauncherTestBase;
import com.lannoro.vis.applications.eagvislauncher.ui.MainActivity;
import com.lannoro.vis.applications.eagvisresmanager.fragment.SyncPacketFragment;
import com.lannoro.vis.applications.eagvisresmanager.ui.FileActivity;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.car.CommunicationGates;
import com.lannoro.vis.car.ICommunicationGages;
import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.entity.MessageHeaderEntity;
import com.lannoro.vis.services.applicationservice.AidlApplicationService;
import com.lannoro.vis.services.applicationservice.ApplicationService;
import com.lannoro.vis.utils.EagDevice;
import com.lannoro.vis.utils.SocketManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The hub from the start, with the phone stand-in: phones joining, pushing, asking and being asked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class HubTest {
    private Application app;
    /**
     * Every phone built here is kept so tearDown can disconnect it, including one added by hand.
     */
    private final List<Phone> phones = new ArrayList<>();

    @Before
    public void setUp() {
        CommunicationUtils.Clients.clear();
        CommunicationUtils.COMMAND_RECEIVERS.clear();
        // FileProvider keeps resolved paths in a static cache; an empty map stops paths cached by
        // an earlier test from being reused here.
        ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new HashMap<>());
        app = RuntimeEnvironment.getApplication();
        Host.prepare(app);
    }

    @After
    public void tearDown() {
        for (Phone phone : phones) phone.disconnect();
        SocketManager.getInstance().stopListen();
    }

    private Phone phone(String ip, String name) throws Exception {
        // Added to the list before connect, so a phone whose connect throws is still disconnected
        // in tearDown.
        Phone phone = new Phone(ip, name);
        phones.add(phone);
        return phone.connect("127.0.0.1");
    }

    /** Runs the main looper (its clock 100 ms at a time, so the hub's 3 s presence check comes round) until done. */
    private static void until(BooleanSupplier done) {
        // The limit is 20 s of real time, checked before each round; a timeout fails with "timed
        // out".
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); SystemClock.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private Intent monitor(String flag, String ip) {
        Intent[] found = new Intent[1];
        until(() -> {
            // Scans all recorded broadcasts every round, so when several match, the one latest in
            // the list is returned.
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if ("monitor".equals(i.getAction()) && flag.equals(i.getStringExtra("flag")) && ip.equals(i.getStringExtra("ip"))) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Intent started(String action) {
        Intent[] found = new Intent[1];
        // Takes activities off Robolectric's started queue one per round, so any started with
        // another action are dropped; a later call cannot find them.
        until(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null && action.equals(found[0].getAction()));
        return found[0];
    }

    @Test
    public void phoneHandshakeRegistersItAndThePresenceCheckSeesItGo() throws Exception {
        Phone phone = phone("127.0.0.2", "Li Na");
        // The online broadcast carries the name the phone gave in its handshake.
        assertEquals("Li Na", monitor("online", "127.0.0.2").getStringExtra("name"));

        // A gateway with no callback; idling the main looper lets it bind, so its client list can
        // be read.
        CommunicationGates gates = new CommunicationGates("test.action", "android.intent.category.DEFAULT", null);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject client = gates.getEagvisClients().getJSONObject("127.0.0.2");
        // The hub keeps each phone in JSON keyed by address, with the port the phone reported.
        assertEquals(phone.info.getClientPort(), client.getInt("client_port_"));

        phone.disconnect();
        monitor("offline", "127.0.0.2");
        // Once the phone has gone offline the hub's list is empty.
        assertEquals(0, gates.getEagvisClients().length());
    }

    @Test
    public void aPhoneThatOnlyAnswersTheScanIsFoundAfterANetworkChange() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent().setComponent(new ComponentName(app, MainActivity.class))).setup();
        // The home screen's first scan must finish before this phone exists, so only a later scan
        // can find it.
        until(() -> !LauncherTestBase.scanning());
        Phone phone = new Phone("127.0.0.6", "Zhao Lei").listenForScan();
        phones.add(phone);

        // Announcing a network change must start a new scan, and the phone that only answers scans
        // must then come online.
        Host.announceNetwork(app);
        assertEquals("Zhao Lei", monitor("online", "127.0.0.6").getStringExtra("name"));
    }

    @Test
    public void choosingAPhoneOnTheHomeScreenMakesItTheCurrentOne() throws Exception {
        phone("127.0.0.2", "Li Na");
        phone("127.0.0.3", "Wang Fang");
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent().setComponent(new ComponentName(app, MainActivity.class))).setup().get();
        // Both phones must show on the home screen before the choice dialog is opened.
        until(() -> home.communicationUtil.getUsers().size() == 2);

        home.findViewById(com.lannoro.vis.applications.single.R.id.user_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView users = ShadowDialog.getLatestDialog().findViewById(com.lannoro.vis.applications.tizi.R.id.lv_user);
        // The list order is not fixed, so the position of the second phone is worked out from the
        // first entry's name.
        int wang = "Wang Fang".equals(home.communicationUtil.getUsers().get(0).getName()) ? 0 : 1;
        users.performItemClick(users.getChildAt(wang), wang, wang);
        // Choosing a phone makes it current and the other not, saves "ip@name" under "driver", and
        // sets is_current_ in its stored JSON.
        until(() -> CommunicationUtils.Clients.get("127.0.0.3").getIsCurrent());

        assertFalse(CommunicationUtils.Clients.get("127.0.0.2").getIsCurrent());
        assertEquals("127.0.0.3@Wang Fang", SpUtil.getString(app, "driver"));
        String saved = app.getSharedPreferences("onlineClients", Context.MODE_PRIVATE).getString("127.0.0.3", null);
        assertTrue(new JSONObject(saved).getBoolean("is_current_"));
    }

    @Test
    public void phonePushesOpenAFileAUrlAndTheNavigation() throws Exception {
        // The unit's sound before navigating: the media framework knows every source (a host's gap).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        // The pushed file must be written under EAGVIS/Other in external storage and opened
        // through the file provider with a text/plain type.
        Phone phone = phone("127.0.0.2", "Li Na");
        phone.openFile(Paths.get("stubs/data/phone/sync/parking.txt"), EagvisEnum.FileCategory.OTHER);
        Intent file = started(Intent.ACTION_VIEW);
        assertEquals("content://com.lannoro.vis.fileprovider/external/EAGVIS/Other/parking.txt", file.getDataString());
        assertEquals("text/plain", file.getType());
        assertEquals("Parked at level B2, spot 117\n", new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "EAGVIS/Other/parking.txt").toPath())));

        // A pushed link opens as is, while a map target becomes a navigation URI with the encoded
        // place name, the coordinates and the fixed dev and style values.
        phone.openUrl("https://www.example.com/route?id=7");
        assertEquals("https://www.example.com/route?id=7", started(Intent.ACTION_VIEW).getDataString());

        phone.openMap("人民广场", 31.2317, 121.4726);
        Uri navi = started(Intent.ACTION_VIEW).getData();
        assertEquals("androidamap://navi?sourceApplication=" + app.getPackageName() + "&poiname=" + Uri.encode("人民广场")
                + "&lat=31.2317&lon=121.4726&dev=0&style=2", navi.toString());

        // A keyword search carries the keyword as a query parameter.
        phone.openKeywords("加油站");
        assertEquals("加油站", started(Intent.ACTION_VIEW).getData().getQueryParameter("keyword"));
    }

    @Test
    public void commandsAndStreamsReachTheRegisteredAppAndItsReplyReachesThePhone() throws Exception {
        Phone phone = phone("127.0.0.2", "Li Na");
        // Synchronized since callbacks fill it while the test reads it.
        List<Object[]> got = Collections.synchronizedList(new ArrayList<>());
        // An array so the anonymous callback can reach the gateway assigned after its construction
        // and send its reply through it.
        CommunicationGates[] gates = new CommunicationGates[1];
        gates[0] = new CommunicationGates("com.example.navi", "android.intent.category.DEFAULT", new ICommunicationGages() {
            public void onReceiveCommand(String ip, MessageHeaderEntity h) {
                got.add(new Object[]{ip, h.getCommandText(), h.getMessageBody()});
                MessageHeaderEntity reply = new MessageHeaderEntity();
                reply.setMessageBodyType(EagvisEnum.MessageBodyType.JSON);
                reply.setCommandText("route_planned");
                reply.setMessageBody("{\"km\":176}");
                // The reply goes back to the address the command came from, so the sending phone
                // must receive route_planned with its body.
                gates[0].requestClient(ip, reply, null);
            }
            public void onReceiveStream(String ip, MessageHeaderEntity h, int flag, byte[] data) { got.add(new Object[]{flag, data}); }
            public void onServiceConnected() { }
            public void onServiceDisconnected() { }
            public void requestProgress(EagvisEnum.RequestProgress p, String info) { }
        });
        shadowOf(Looper.getMainLooper()).idle();

        phone.send(EagvisEnum.ExecutorType.SERVICE, "com.example.navi", "plan_route", "{\"to\":\"杭州\"}");
        assertArrayEquals(new Object[]{"127.0.0.2", "plan_route", "{\"to\":\"杭州\"}"}, got.get(0));
        assertEquals("{\"km\":176}", phone.await("route_planned", 10000).getMessageBody());

        // 150,000 bytes patterned by i % 251, so a lost, doubled or misordered block changes the
        // relayed bytes.
        byte[] voice = new byte[150000];
        for (int i = 0; i < voice.length; i++) voice[i] = (byte) (i % 251);
        phone.stream(EagvisEnum.ExecutorType.SERVICE, "com.example.navi", "voice", voice);
        ByteArrayOutputStream relayed = new ByteArrayOutputStream();
        List<Integer> flags = new ArrayList<>();
        // Stream callbacks after the command: flags must arrive as 0, 1, -1, and the data of the
        // blocks flagged 1 and -1, joined in order, must equal the sent bytes.
        for (Object[] block : got.subList(1, got.size())) {
            flags.add((Integer) block[0]);
            if ((Integer) block[0] != 0) relayed.write((byte[]) block[1]);
        }
        assertEquals(List.of(0, 1, -1), flags);
        assertArrayEquals(voice, relayed.toByteArray());
    }

    @Test
    public void homeScreenAnswersThePhonesAsksAndOpensTheUninstallPrompt() throws Exception {
        // The home screen must be running to answer the phone's requests.
        Phone phone = phone("127.0.0.2", "Li Na");
        Robolectric.buildActivity(MainActivity.class, new Intent().setComponent(new ComponentName(app, MainActivity.class))).setup();
        shadowOf(Looper.getMainLooper()).idle();

        phone.askUniqueId();
        assertEquals(EagDevice.getUniqueID(app), phone.await("get_client_uniqueidentifier", 10000).getMessageBody());

        install("com.example.maps", "高德地图");
        phone.askApps();
        // The reply is an array: first the "cid" string stored in shared preferences, then the
        // installed launcher apps with package name and label.
        JSONArray apps = new JSONArray(phone.await("get_client_app_all", 10000).getMessageBody());
        assertEquals(app.getSharedPreferences("igexin", Context.MODE_PRIVATE).getString("cid", null), apps.getString(0));
        assertEquals("[{\"packageName\":\"com.example.maps\",\"name\":\"高德地图\"}]", apps.getJSONArray(1).toString());

        phone.askUninstall("com.example.old");
        // An uninstall request opens the platform's delete screen for the named package.
        Intent uninstall = started(Intent.ACTION_DELETE);
        assertEquals("package:com.example.old", uninstall.getDataString());
    }

    @Test
    public void syncTabListsThePhonesPacketsFetchesDeletesRefreshesAndFollowsThePhone() throws Exception {
        Phone phone = phone("127.0.0.2", "Li Na");
        FileActivity files = Robolectric.buildActivity(FileActivity.class, new Intent().setComponent(
                new ComponentName(app, FileActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        // Waits until the sync tab is showing its empty-state text.
        until(() -> view(files, com.lannoro.vis.applications.eagvisresmanager.R.id.text_vis_p).getVisibility() == View.VISIBLE);

        // No phone chosen yet: the empty text opens the choice, and the chosen phone is asked for its packets.
        view(files, com.lannoro.vis.applications.eagvisresmanager.R.id.text_vis_p).performClick();
        // Idling lets the dialog appear before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView users = ShadowDialog.getLatestDialog().findViewById(com.lannoro.vis.applications.resources.R.id.lv_user);
        users.performItemClick(users.getChildAt(0), 0, 0);
        ListView packets = (ListView) view(files, com.lannoro.vis.applications.eagvisresmanager.R.id.list_package);
        // Choosing the phone makes the tab ask it for packets, four of which are listed.
        until(() -> packets.getAdapter().getCount() == 4);
        assertNotNull(phone.await("get_client_package", 1000));

        // Position 0 opens its file from EAGVIS/Syn through the file provider.
        packets.performItemClick(null, 0, 0);
        Intent open = started(Intent.ACTION_VIEW);
        assertEquals("content://com.lannoro.vis.fileprovider/external/EAGVIS/Syn/trip-notes.txt", open.getDataString());

        // Position 2 is deleted: the list drops to three and the phone is sent a delete request
        // whose url is "poi-1".
        packets.performItemClick(null, 2, 2);
        until(() -> packets.getAdapter().getCount() == 3);
        assertEquals("poi-1", new JSONObject(phone.await("get_client_delete_package", 1000).getMessageBody()).getString("url"));

        // A pull-down refresh must ask the phone for its packets again.
        pullDown(view(files, com.lannoro.vis.applications.eagvisresmanager.R.id.refreshLayout));
        assertNotNull(phone.await("get_client_package", 10000));

        // The phone leaves and comes back: the tab asks it again.
        phone.disconnect();
        // The phone must first be seen offline, so that its reconnection counts as a return.
        monitor("offline", "127.0.0.2");
        phone.connect("127.0.0.1");
        until(() -> {
            try {
                // A timeout of 0 checks for the request without waiting, while until keeps the
                // looper moving.
                return phone.await("get_client_package", 0) != null;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static View view(FileActivity files, int id) {
        // The first SyncPacketFragment with a view supplies the lookup; with none, the test fails.
        for (android.support.v4.app.Fragment f : files.getSupportFragmentManager().getFragments()) {
            if (f instanceof SyncPacketFragment && f.getView() != null) return f.getView().findViewById(id);
        }
        throw new AssertionError("no sync tab");
    }

    private static void pullDown(View refresh) {
        // All four events share one event time; the drag runs at x 50 from y 10 down to y 600, a
        // 590-pixel pull.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
    }

    @Test
    public void applicationServiceListsAppsByFunctionAnswersThePhoneAndPromptsUpdates() throws Exception {
        // Two launcher apps are installed, one with a package name of its own and one under the
        // program's own package prefix.
        install("com.example.maps", "高德地图");
        install("com.lannoro.telephone", "Lannoro Phone Service");
        AidlApplicationService[] service = new AidlApplicationService[1];
        // Bound in-process; idling delivers onServiceConnected, which stores the AIDL interface
        // for the calls below.
        app.bindService(new Intent().setComponent(new ComponentName(app, ApplicationService.class)), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) { service[0] = AidlApplicationService.Stub.asInterface(binder); }
            public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        // The argument selects which apps are listed: 1 must return the maps app alone, and 3 must
        // include the phone screen's class name.
        String maps = service[0].getEagvisAppInfos(1);
        assertEquals("[{\"apkName\":\"高德地图\",\"apkPackageName\":\"com.example.maps\"}]", maps);
        assertTrue(service[0].getEagvisAppInfos(3).contains("com.lannoro.vis.applications.eagvisphone.ui.PhoneActivity"));

        Phone phone = phone("127.0.0.2", "Li Na");
        phone.askAppInfo();
        // The phone's request is answered with an EagvisAppInfo object whose data lists the
        // telephone package and not the maps app.
        JSONObject info = new JSONObject(phone.await("get_client_eagvis_appinfo", 10000).getMessageBody());
        assertEquals("EagvisAppInfo", info.getString("EAGVIS"));
        assertTrue(info.getJSONArray("data").toString().contains("\"apkPackageName\":\"com.lannoro.telephone\""));
        assertFalse(info.getJSONArray("data").toString().contains("com.example.maps"));

        // An update request carrying a label and a download link; followServices has the host
        // create the service and deliver the intent.
        app.startService(new Intent().setComponent(new ComponentName(app, ApplicationService.class))
                .putExtra("UPDATE_JSONSTRING", "{\"APPLABEL_NAME\":\"鹰信电话\",\"UPDATE_URL\":\"http://www.appstore.example/phone.apk\"}"));
        Host.followServices(app);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The prompt's negative button must open the download link.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("http://www.appstore.example/phone.apk", started(Intent.ACTION_VIEW).getDataString());
    }

    private void install(String packageName, String label) {
        // A package with a launcher activity, so it shows up where apps are queried by MAIN and
        // LAUNCHER.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the label directly, so loading it needs no resources from the
        // fake package.
        info.applicationInfo.nonLocalizedLabel = label;
        ActivityInfo main = new ActivityInfo();
        main.packageName = packageName;
        main.name = packageName + ".Main";
        main.nonLocalizedLabel = label;
        main.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(packageName, main.name),
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
    }
}
