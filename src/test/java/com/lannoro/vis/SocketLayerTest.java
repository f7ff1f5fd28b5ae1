/*
 * Runs a head-unit listener and the phone client in one process over loopback, and checks what
 * each side receives through blocking queues. The head's callbacks put commands and stream blocks
 * into the same queue, so each test polls entries in arrival order. The tests cover the handshake
 * and commands in both directions, a message split across TCP writes, a blank command refused
 * before sending, and a file streamed from a given percentage. Teardown stops both the head
 * listener and the shared SocketManager's listener.
 */
package com.lannoro.vis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.common.IReceiveThread;
import com.lannoro.vis.common.ListenThread;
import com.lannoro.vis.entity.ClientEntity;
import com.lannoro.vis.entity.MessageHeaderEntity;
import com.lannoro.vis.phone.ClientUtils;
import com.lannoro.vis.phone.IConnectEagvis;
import com.lannoro.vis.utils.SocketManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Phone and head unit over loopback: handshake, JSON commands both ways, and a pushed stream. */
@RunWith(RobolectricTestRunner.class)
public class SocketLayerTest {
    /**
     * Each entry is an Object[]: {ip, header} for a command, or {flag, bytes} for a stream block.
     */
    private final BlockingQueue<Object[]> head = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object[]> phone = new LinkedBlockingQueue<>();
    private ListenThread headListener;

    private IReceiveThread collect(final BlockingQueue<Object[]> queue) {
        return new IReceiveThread() {
            public void failureReceiving(String info) { }
            public void completeReceiving(String ip, MessageHeaderEntity h) { queue.add(new Object[]{ip, h}); }
            // Stream blocks keep only the flag and the bytes; the ip and header are dropped.
            public void onReceiveStream(String ip, MessageHeaderEntity h, int flag, byte[] bytes) { queue.add(new Object[]{flag, bytes}); }
            public void startListen(int port) { }
        };
    }

    private void startHead() throws Exception {
        // The EAGVIS listener is the head unit's, on the port that the raw-socket test connects
        // to.
        headListener = new ListenThread(EagvisEnum.ListenType.EAGVIS, collect(head));
        headListener.start();
    }

    @After
    public void tearDown() {
        if (headListener != null) headListener.stopListen();
        // The singleton's listener outlives a test unless it is stopped here.
        SocketManager.getInstance().stopListen();
    }

    @Test
    public void phoneConnectsAndCommandsArriveBothWays() throws Exception {
        startHead();
        final BlockingQueue<Boolean> connected = new LinkedBlockingQueue<>();
        ClientEntity me = new ClientEntity();
        me.setUserNick("driver phone");
        ClientUtils.getInstance().connectEagvis("127.0.0.1", me, new IConnectEagvis() {
            public void onConnect(boolean ok, String info) { connected.add(ok); }
            public void onReceiveCommand(String ip, MessageHeaderEntity h) { phone.add(new Object[]{ip, h}); }
            public void onReceiveStream(String ip, MessageHeaderEntity h, int flag, byte[] bytes) { }
            public void onFailure(String info) { }
        });

        // The first thing the head receives is the handshake, whose body is the phone's
        // ClientEntity as JSON.
        Object[] shake = head.poll(10, TimeUnit.SECONDS);
        MessageHeaderEntity h = (MessageHeaderEntity) shake[1];
        assertEquals("client_shake_hands", h.getCommandText());
        ClientEntity seen = new ClientEntity();
        seen.setDeclaredFields(new JSONObject(h.getMessageBody()));
        assertEquals("driver phone", seen.getUserNick());
        // The phone's listening port, announced in the handshake and used below to send back to
        // it.
        assertTrue(seen.getClientPort() > 0);
        assertEquals(Boolean.TRUE, connected.poll(10, TimeUnit.SECONDS));
        assertTrue(ClientUtils.getInstance().isConnected());

        StringBuilder body = new StringBuilder("{\"text\":\"");
        // 3000 three-byte UTF-8 characters give a body of about 9000 bytes, which must still
        // arrive whole.
        for (int i = 0; i < 3000; i++) body.append("路");
        body.append("\"}");
        MessageHeaderEntity command = new MessageHeaderEntity();
        command.setMessageBodyType(EagvisEnum.MessageBodyType.JSON);
        command.setExecutorType(EagvisEnum.ExecutorType.SERVICE);
        command.setExecutorAction("com.example.action");
        command.setCommandText("open_url_intent");
        command.setMessageBody(body.toString());
        ClientUtils.getInstance().requestEagvis(command, null);
        MessageHeaderEntity got = (MessageHeaderEntity) head.poll(10, TimeUnit.SECONDS)[1];
        assertEquals(body.toString(), got.getMessageBody());
        assertEquals(EagvisEnum.ExecutorType.SERVICE, got.getExecutorType());
        assertEquals("com.example.action", got.getExecutorAction());

        MessageHeaderEntity reply = new MessageHeaderEntity();
        reply.setMessageBodyType(EagvisEnum.MessageBodyType.JSON);
        reply.setCommandText("get_client_uniqueidentifier");
        reply.setMessageBody("{\"id\":\"42\"}");
        // Sent straight to the port from the handshake, not through ClientUtils, so it tests the
        // phone's receiving side on its own.
        SocketManager.getInstance().send("127.0.0.1", seen.getClientPort(), reply, null);
        MessageHeaderEntity atPhone = (MessageHeaderEntity) phone.poll(10, TimeUnit.SECONDS)[1];
        assertEquals("get_client_uniqueidentifier", atPhone.getCommandText());
        assertEquals("{\"id\":\"42\"}", atPhone.getMessageBody());
    }

    /** Plain TCP pieces: a header cut short in the first read, a body byte read on its own. */
    @Test
    public void messageArrivingInPiecesIsReceivedWhole() throws Exception {
        startHead();
        MessageHeaderEntity command = new MessageHeaderEntity();
        command.setMessageBodyType(EagvisEnum.MessageBodyType.JSON);
        command.setCommandText("open_url_intent");
        byte[] header = command.toBytes(), body = "{\"url\":\"http://example.org/\"}".getBytes(StandardCharsets.UTF_8);
        try (Socket s = new Socket("127.0.0.1", com.lannoro.vis.common.EagvisConstants.ServerSocketPort)) {
            // With Nagle's delay off, each write leaves as it is made, so the pauses keep the
            // pieces apart.
            s.setTcpNoDelay(true);
            OutputStream out = s.getOutputStream();
            // Only the first 100 header bytes go out, so the receiver first sees a header cut
            // short.
            out.write(header, 0, 100);
            Thread.sleep(300);
            out.write(header, 100, header.length - 100);
            out.write(body, 0, body.length - 1);
            Thread.sleep(300);
            // The last body byte comes 300 ms after the rest, so it is read on its own.
            out.write(body, body.length - 1, 1);
            Thread.sleep(300);
            // Half-closing marks the end of the message, as SocketSendTask does after sending.
            s.shutdownOutput();
            Object[] got = head.poll(10, TimeUnit.SECONDS);
            assertEquals("open_url_intent", ((MessageHeaderEntity) got[1]).getCommandText());
            assertEquals(new String(body, StandardCharsets.UTF_8), ((MessageHeaderEntity) got[1]).getMessageBody());
        }
    }

    @Test
    public void blankCommandIsRefusedBeforeSending() {
        final BlockingQueue<EagvisEnum.RequestProgress> progress = new LinkedBlockingQueue<>();
        // A header with nothing set is refused and reports EXCEPTION at once, which is why poll()
        // without a wait finds it; port 1 is never contacted.
        SocketManager.getInstance().send("127.0.0.1", 1, new MessageHeaderEntity(), (p, info) -> progress.add(p));
        assertEquals(EagvisEnum.RequestProgress.EXCEPTION, progress.poll());
    }

    @Test
    public void streamIsPushedFromThePercentGiven() throws Exception {
        startHead();
        File file = File.createTempFile("track", ".bin");
        byte[] data = new byte[250000];
        // Each byte is its index mod 256, so the first byte of a block shows where in the file it
        // came from.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        MessageHeaderEntity push = new MessageHeaderEntity();
        push.setMessageBodyType(EagvisEnum.MessageBodyType.STREAM);
        push.setCommandText("push_stream");
        push.setFileName(file.getAbsolutePath());
        // Parameter 40 means starting at 40% of 250000 bytes: offset 100000, leaving 150000 to
        // send.
        push.setCommandParameter("40");
        final BlockingQueue<EagvisEnum.RequestProgress> progress = new LinkedBlockingQueue<>();
        // Only ENDING is queued, for the final check.
        SocketManager.getInstance().send("127.0.0.1", com.lannoro.vis.common.EagvisConstants.ServerSocketPort, push,
                (p, info) -> { if (p == EagvisEnum.RequestProgress.ENDING) progress.add(p); });

        // The first head entry is the opening block, flagged 0.
        assertEquals(0, head.poll(10, TimeUnit.SECONDS)[0]);
        int received = 0;
        int flag;
        do {
            Object[] block = head.poll(10, TimeUnit.SECONDS);
            // Flag 2 marks a data block. The loop stops at the first other flag, which must be -2
            // for the end.
            flag = (Integer) block[0];
            byte[] bytes = (byte[]) block[1];
            // An empty block has no byte to check, but it still counts toward the total.
            if (bytes.length > 0) assertEquals(data[100000 + received], bytes[0]);
            received += bytes.length;
        } while (flag == 2);
        assertEquals(-2, flag);
        assertEquals(150000, received);
        // The sender's callback reports ENDING once the stream is done.
        assertEquals(EagvisEnum.RequestProgress.ENDING, progress.poll(10, TimeUnit.SECONDS));
    }
}
