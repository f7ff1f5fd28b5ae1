/*
 * Tests CommunicationUtils' static state directly: COMMAND_RECEIVERS, the callbacks registered per
 * action, and Clients, the phones keyed by address. setUp clears both since static maps outlive a
 * test. The first test sends a command and a stream for an action nobody has registered, expects
 * the declaring service to be started, and expects both to be replayed in order once a callback
 * registers, with later commands going straight to it. The second runs OnlineCheckThread on the
 * test thread against a loopback port that is open and then closed, and checks the "onlineClients"
 * preference and the "monitor" broadcasts.
 */
package com.lannoro.vis.services.communicationservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lannoro.vis.car.communication.IRemoteReceiveCallback;
import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.entity.ClientEntity;
import com.lannoro.vis.entity.MessageHeaderEntity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The hub's relay to apps registered over AIDL, and its store of phones online. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationUtilsTest {
    /**
     * The action and category pair used both to find the service to start and to register the
     * callback.
     */
    private static final String ACTION = "com.lannoro.vis.services.applicationservice";
    private static final String CATEGORY = "android.intent.category.DEFAULT";
    /**
     * One array per callback: [ip, message] for a command and [ip, message, flag, data] for a
     * stream.
     */
    private final List<Object[]> received = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CommunicationUtils.COMMAND_RECEIVERS.clear();
        CommunicationUtils.Clients.clear();
    }

    @Test
    public void requestsForAnAppNotRegisteredStartItAndReachItOnceItRegisters() throws Exception {
        MessageHeaderEntity header = new MessageHeaderEntity();
        header.setMessageBodyType(EagvisEnum.MessageBodyType.JSON);
        header.setExecutorType(EagvisEnum.ExecutorType.SERVICE);
        header.setExecutorAction(ACTION);
        header.setCommandText("EAGVIS_APP_INFO");
        // Both calls come before any registration, so the hub can only hold them and start the
        // service.
        CommunicationUtils.executeCommand("127.0.0.2", header);
        CommunicationUtils.pushStream("127.0.0.2", header, 0, new byte[]{1, 2, 3});

        // the one service declaring the action + DEFAULT is started
        Intent started = shadowOf(app).getNextStartedService();
        // The service declaring the action with the DEFAULT category is the one started, and
        // nothing has been delivered yet.
        assertEquals("com.lannoro.vis.services.applicationservice.ApplicationService", started.getComponent().getClassName());
        assertTrue(received.isEmpty());

        // the app registers: the cached command and stream are replayed, later ones go straight to it
        CommunicationUtils.registerReceiver(ACTION, CATEGORY, new IRemoteReceiveCallback.Stub() {
            public void onReceiveCommand(String ip, String message) { received.add(new Object[]{ip, message}); }
            public void onReceiveStream(String ip, String message, int flag, byte[] data) { received.add(new Object[]{ip, message, flag, data}); }
        });
        // The header object is reused for the later command, with only the command text changed.
        header.setCommandText("second");
        CommunicationUtils.executeCommand("127.0.0.3", header);

        // Three calls in order: the cached command, the cached stream with flag 0 and bytes 1, 2,
        // 3, then the new command from its own address.
        assertEquals(3, received.size());
        assertEquals("127.0.0.2", received.get(0)[0]);
        assertEquals("EAGVIS_APP_INFO", new JSONObject((String) received.get(0)[1]).getString("command_text_"));
        assertEquals(0, received.get(1)[2]);
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) received.get(1)[3]);
        assertEquals("127.0.0.3", received.get(2)[0]);
        assertEquals("second", new JSONObject((String) received.get(2)[1]).getString("command_text_"));
    }

    @Test
    public void presenceCheckStoresAndAnnouncesAPhoneGoingOnlineAndOffline() throws Exception {
        ServerSocket phone = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
        ClientEntity client = new ClientEntity();
        client.setClientIp("127.0.0.1");
        client.setClientPort(phone.getLocalPort());
        client.setUserNick("driver phone");
        client.setIsOnline(false);
        // Stored as offline, so the first check must change it to online.
        CommunicationUtils.Clients.put(client.getClientIp(), client);

        // run() rather than start(), so each check finishes on the test thread before the asserts.
        new OnlineCheckThread().run();
        assertMonitor("online");
        assertTrue(stored().getBoolean("is_online_"));

        // With the port closed, the next connection attempt fails and the phone must turn offline.
        phone.close();
        new OnlineCheckThread().run();
        assertMonitor("offline");
        assertFalse(stored().getBoolean("is_online_"));
        // One broadcast per change of presence, two in all.
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }

    private void assertMonitor(String flag) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is checked; the name and the "eagsenpi" app id must be carried
        // on it.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("monitor", last.getAction());
        assertEquals(flag, last.getStringExtra("flag"));
        assertEquals("127.0.0.1", last.getStringExtra("ip"));
        assertEquals("driver phone", last.getStringExtra("name"));
        assertEquals("eagsenpi", last.getStringExtra("appid"));
    }

    private JSONObject stored() throws Exception {
        // The client's JSON kept under its address in "onlineClients", read for its is_online_
        // flag.
        return new JSONObject(app.getSharedPreferences("onlineClients", Context.MODE_PRIVATE).getString("127.0.0.1", null));
    }
}
