/*
 * Tests the MqClient singleton against an in-process relay that is started once for the whole
 * class. In the first test a phone user writes to the car while the car is offline, and the test
 * checks that the relay holds the message. It then registers as the car, pulls history and
 * replies. In the second test the link is closed before a send, and the message must still reach
 * the relay. After each test the client is closed. The test then waits until MqManager reports the
 * link is down, so the next test starts unconnected.
 */
package com.lannoro.mq;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lannoro.bean.UserBean;
import com.lannoro.mq.entity.CommunicationMsgEntity;
import com.lannoro.mq.entity.MqClientEntity;
import com.lannoro.mq.entity.NearClientEntity;
import com.lannoro.mq.interfaces.Callback;
import com.lannoro.stubs.MqRelay;
import com.lannoro.util.Constant;
import com.lannoro.vis.utils.EagDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/** MqClient against the relay stand-in on 127.0.0.1:2780 (mq-relay.example via stubs/hosts). */
@RunWith(RobolectricTestRunner.class)
public class MqClientTest {
    /**
     * Lannoro id used when registering as the phone; the car registers with a null id and is
     * addressed by its device id.
     */
    private static final String PHONE_USER = "100000001";
    private static MqRelay relay;

    @BeforeClass
    public static void startRelay() throws Exception {
        // One relay serves every test, on MqRelay.PORT, and is stopped after the last one.
        relay = MqRelay.start(MqRelay.PORT);
    }

    @AfterClass
    public static void stopRelay() throws Exception {
        relay.stop();
    }

    @After
    public void disconnect() throws Exception {
        MqClient.getInstance().close();
        // Waits up to 10 s for MqManager to stop reporting the link as alive.
        await(() -> !MqManager.getInstance().isAlive());
    }

    @Test
    public void offlineDeviceGetsTextFromHistoryAndReplies() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String device = EagDevice.getUniqueID(ctx);
        MqClient client = MqClient.getInstance();
        BlockingQueue<CommunicationMsgEntity> inbox = new LinkedBlockingQueue<>();
        // Only incoming messages are queued; the two list callbacks are ignored.
        client.registerListener("onReceiveMessages", new MqClient.MessageListener() {
            public void onReceiveMessages(CommunicationMsgEntity cmnce) { inbox.add(cmnce); }
            public void onAllMobileClients(List<MqClientEntity> list) { }
            public void onlineAutoDevices(List<NearClientEntity> list) { }
        });

        // the phone user writes to the car while the car is offline
        register(ctx, Constant.Platform.MOBILE, PHONE_USER);
        client.send(device, null, Constant.MessageType.TEXT, new JSONObject().put("msg", "hello car"));
        // The relay counts one message waiting for the device, which shows it was stored for later
        // and not delivered.
        await(() -> relay.waiting(device) == 1);

        // the car comes online and fetches it
        register(ctx, Constant.Platform.AUTO, null);
        // After registering again as AUTO, asking for history delivers the stored message to the
        // listener.
        client.handleHistory(ctx);
        CommunicationMsgEntity got = inbox.poll(10, SECONDS);
        assertEquals(PHONE_USER, got.getSenderId());
        assertEquals("TEXT", got.getMessageType());
        assertEquals("hello car", new JSONObject(got.getMessageBody()).getString("msg"));
        // sentTime is in seconds; it must fall within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - got.getSentTime()) < 60);

        // the reply reaches the phone, still online, at once
        client.send(PHONE_USER, device, Constant.MessageType.TEXT, new JSONObject().put("msg", "hi phone"));
        // The reply comes back through the same listener, this time with the device as sender.
        got = inbox.poll(10, SECONDS);
        assertEquals(device, got.getSenderId());
        assertEquals("hi phone", new JSONObject(got.getMessageBody()).getString("msg"));
    }

    @Test
    public void sendAfterTheLinkDroppedRegistersAgainAndSends() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        register(ctx, Constant.Platform.AUTO, null);
        // Drops the link right after registering, so the send below starts with no connection.
        MqClient.getInstance().close();
        await(() -> !MqManager.getInstance().isAlive());

        MqClient.getInstance().send("100000002", EagDevice.getUniqueID(ctx), Constant.MessageType.TEXT,
                new JSONObject().put("msg", "are you there"));
        // The message must reach the relay and wait there for the offline recipient.
        await(() -> relay.waiting("100000002") == 1);
    }

    /**
     * Registers and waits up to 10 s for onSucceed. A failure callback does nothing, so a failed
     * register shows up as the "registered" assertion failing.
     */
    private static void register(Context ctx, Constant.Platform platform, String userId) throws Exception {
        UserBean user = new UserBean();
        user.setLannoroId(userId);
        CountDownLatch ok = new CountDownLatch(1);
        MqClient.getInstance().register(ctx, platform, user, new Callback() {
            public void onSucceed(String sessionId) { ok.countDown(); }
            public void onFailure(int code, String msg) { }
        });
        assertTrue("registered", ok.await(10, SECONDS));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition every 20 ms and fails once 10 s pass without it holding.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
