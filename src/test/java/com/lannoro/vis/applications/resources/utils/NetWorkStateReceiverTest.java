/*
 * Checks that a head unit which lost its relay connection gets a message that was queued while it
 * was away. A local MqRelay is started, and the shared MqClient registers as a mobile user and
 * sends a text to this device's id. The test waits until the relay holds the text, then closes the
 * client and waits for MqManager to stop. It then hands NetWorkStateReceiver a Wi-Fi-connected
 * broadcast. The listener registered at the start must receive the text, and the relay's queue for
 * the device must end up empty.
 */
package com.lannoro.vis.applications.resources.utils;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lannoro.bean.UserBean;
import com.lannoro.mq.MqClient;
import com.lannoro.mq.MqManager;
import com.lannoro.mq.entity.CommunicationMsgEntity;
import com.lannoro.mq.entity.MqClientEntity;
import com.lannoro.mq.entity.NearClientEntity;
import com.lannoro.mq.interfaces.Callback;
import com.lannoro.stubs.MqRelay;
import com.lannoro.util.Constant;
import com.lannoro.vis.utils.EagDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/** When the network comes back the head unit registers with the relay again and fetches what waited. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest {
    @Test
    public void reconnectRegistersAgainAndFetchesHistory() throws Exception {
        MqRelay relay = MqRelay.start(MqRelay.PORT);
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            // The device id is the destination the relay queues messages for.
            String device = EagDevice.getUniqueID(ctx);
            BlockingQueue<CommunicationMsgEntity> inbox = new LinkedBlockingQueue<>();
            // The listener is registered on the singleton before closing, so the client that
            // reconnects must keep it.
            MqClient.getInstance().registerListener("onReceiveMessages", new MqClient.MessageListener() {
                public void onReceiveMessages(CommunicationMsgEntity msg) { inbox.add(msg); }
                public void onAllMobileClients(List<MqClientEntity> list) { }
                public void onlineAutoDevices(List<NearClientEntity> list) { }
            });
            UserBean phone = new UserBean();
            phone.setLannoroId("100000003");
            CountDownLatch registered = new CountDownLatch(1);
            MqClient.getInstance().register(ctx, Constant.Platform.MOBILE, phone, new Callback() {
                public void onSucceed(String sessionId) { registered.countDown(); }
                public void onFailure(int code, String msg) { }
            });
            assertTrue(registered.await(10, SECONDS));
            MqClient.getInstance().send(device, null, Constant.MessageType.TEXT, new JSONObject().put("msg", "back online?"));
            while (relay.waiting(device) == 0) Thread.sleep(20);
            MqClient.getInstance().close();
            while (MqManager.getInstance().isAlive()) Thread.sleep(20);

            Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // onReceive is called directly with an intent shaped like the system's connectivity
            // broadcast.
            new NetWorkStateReceiver().onReceive(ctx, change);

            // poll returns null after 10 seconds with nothing received, so a missing delivery
            // fails at the next line.
            CommunicationMsgEntity got = inbox.poll(10, SECONDS);
            assertEquals("100000003", got.getSenderId());
            assertEquals("back online?", new JSONObject(got.getMessageBody()).getString("msg"));
            assertEquals(0, relay.waiting(device));
        } finally {
            MqClient.getInstance().close();
            relay.stop();
        }
    }
}
