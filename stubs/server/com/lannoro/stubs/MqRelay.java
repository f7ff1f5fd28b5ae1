/*
 * Stand-in for the MQ relay server at "mq-relay.example:2780" (ws://, no path) that
 * com.lannoro.mq.MqManager / MqClient talk to. It speaks only what the client code needs:
 * REGISTER -> sessionId + {"RESULT":"OK"}; COMMUNICATION routed to the target id (queued while
 * the target is offline, senderId and sentTime in epoch seconds filled in); COMMAND
 * GET_HISTORY_MESSAGES / GET_ALL_CLIENTS / GET_ONLINE_DEVICES; acknowledgements swallowed;
 * the {"type":"ping"} heartbeat.
 * Run: mvn -o -q test-compile exec:java -Dexec.mainClass=com.lannoro.stubs.MqRelay -Dexec.classpathScope=test
 */
package com.lannoro.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MqRelay extends WebSocketServer {
    public static final int PORT = 2780;
    static final String PING = "{\"type\":\"ping\"}";

    /** sessionId -> client id (MOBILE: lannoroId, others: deviceId) */
    private final Map<String, String> sessions = new HashMap<>();
    /** client id -> the register body it last sent */
    private final Map<String, JsonObject> clients = new LinkedHashMap<>();
    /** client id -> its open sockets */
    private final Map<String, List<WebSocket>> online = new HashMap<>();
    /** client id -> frames waiting for it */
    private final Map<String, List<String>> waiting = new HashMap<>();

    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;
    private final ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor();

    public MqRelay(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts a relay on 127.0.0.1:port and returns once it listens. */
    public static MqRelay start(int port) throws Exception {
        MqRelay relay = new MqRelay(port);
        relay.start();
        // its start or its bind failure always comes; a loaded machine may take long over either
        relay.started.await();
        if (relay.startError != null) throw relay.startError;
        relay.heartbeat.scheduleAtFixedRate(() -> relay.broadcast(PING), 30, 30, TimeUnit.SECONDS);
        return relay;
    }

    @Override
    public void stop() throws InterruptedException {
        heartbeat.shutdownNow();
        super.stop(1000);
    }

    /** Number of frames queued for an offline client id. */
    public synchronized int waiting(String id) {
        List<String> list = waiting.get(id);
        return list == null ? 0 : list.size();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String id = conn.getAttachment();
        if (id != null && online.containsKey(id)) online.get(id).remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {//bind failed
            startError = ex;
            started.countDown();
        }
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        JsonObject env = JsonParser.parseString(text).getAsJsonObject();
        String category = str(env, "bodyCategory");
        String body = str(env, "messageBody");
        if ("REGISTER".equals(category)) {
            register(conn, env, JsonParser.parseString(body).getAsJsonObject());
            return;
        }
        String sender = sessions.get(str(env, "sessionId"));
        // unregistered senders, acknowledgements and empty frames are swallowed
        if (sender == null || "RESPONSE".equals(str(env, "direction")) || body == null || body.isEmpty()) return;
        JsonObject msg = JsonParser.parseString(body).getAsJsonObject();
        if ("COMMUNICATION".equals(category)) {
            msg.addProperty("senderId", sender);
            msg.addProperty("sentTime", System.currentTimeMillis() / 1000);
            deliver(str(msg, "targetId"), envelope("COMMUNICATION", "TRANSMISSION", msg.toString()));
        } else if ("COMMAND".equals(category)) {
            command(conn, sender, str(msg, "messageBody"));
        }
    }

    private void register(WebSocket conn, JsonObject env, JsonObject entity) {
        String id = "MOBILE".equals(str(entity, "platForm")) ? str(entity, "lannoroId") : str(entity, "deviceId");
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, id);
        entity.remove("password");
        clients.put(id, entity);
        online.computeIfAbsent(id, k -> new ArrayList<>()).add(conn);
        conn.setAttachment(id);
        JsonObject reply = envelope("REGISTER", "RESPONSE", "{\"RESULT\":\"OK\"}");
        reply.addProperty("messageId", str(env, "messageId"));
        reply.addProperty("sessionId", sessionId);
        conn.send(reply.toString());
    }

    private void deliver(String targetId, JsonObject frame) {
        List<WebSocket> conns = online.get(targetId);
        if (conns == null || conns.isEmpty()) {
            waiting.computeIfAbsent(targetId, k -> new ArrayList<>()).add(frame.toString());
            return;
        }
        for (WebSocket c : conns) c.send(frame.toString());
    }

    private void command(WebSocket conn, String sender, String name) {
        if ("GET_HISTORY_MESSAGES".equals(name)) {
            List<String> list = waiting.remove(sender);
            if (list != null) for (String frame : list) conn.send(frame);
            return;
        }
        if (!"GET_ALL_CLIENTS".equals(name) && !"GET_ONLINE_DEVICES".equals(name)) return;
        // GET_ALL_CLIENTS: every registered phone; GET_ONLINE_DEVICES: the non-phone clients online now
        JsonArray r = new JsonArray();
        for (Map.Entry<String, JsonObject> e : clients.entrySet()) {
            boolean mobile = "MOBILE".equals(str(e.getValue(), "platForm"));
            List<WebSocket> conns = online.get(e.getKey());
            boolean on = conns != null && !conns.isEmpty();
            if ("GET_ALL_CLIENTS".equals(name) ? mobile : !mobile && on) r.add(e.getValue());
        }
        JsonObject result = new JsonObject();
        result.addProperty("COMMAND", name);
        result.add("R", r);
        JsonObject cmn = new JsonObject();
        cmn.addProperty("messageType", "COMMAND");
        cmn.addProperty("messageBody", result.toString());
        conn.send(envelope("COMMAND", "RESPONSE", cmn.toString()).toString());
    }

    private static JsonObject envelope(String category, String direction, String body) {
        JsonObject env = new JsonObject();
        env.addProperty("messageId", UUID.randomUUID().toString().replace("-", ""));
        env.addProperty("bodyCategory", category);
        env.addProperty("direction", direction);
        env.addProperty("messageBody", body);
        return env;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("MqRelay listening on ws://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }
}
