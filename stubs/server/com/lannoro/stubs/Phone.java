/*
 * Stand-in for the companion app on a phone in the car's network: the peer of the head unit's
 * communication hub (services.communicationservice.CommunicationService). It speaks the hub's TCP
 * protocol: one message per connection, a HEAD_INFOS_LENGTH-byte JSON header (the project's
 * entity.MessageHeaderEntity) followed by the body, ended by closing the output. It listens on its
 * own loopback address (127.0.0.2 unless told otherwise) at a port of its own, shakes hands with the
 * head unit at EagvisConstants.ServerSocketPort as phone.EagvisConnectListener does
 * ("client_shake_hands", its ClientEntity as the body), and answers a LAN scan on port 20181 by
 * shaking hands with the scanner. It answers the head unit's commands from its data
 * (stubs/data/phone, -Dphone.data=<dir> for another): the music list and a track as PCM with seek,
 * call records, contact search, dialling, answering or rejecting a ring, the sync packets (list,
 * fetch one file, delete one). It sends what a phone sends: file, URL, map and keyword pushes, an
 * incoming call, the launcher's asks (unique id, app list, uninstall) and EAGVIS_APP_INFO.
 * Run: mvn -o -q test-compile exec:java -Dexec.mainClass=com.lannoro.stubs.Phone -Dexec.classpathScope=test
 *      [-Dexec.args="<head unit ip, 127.0.0.1> <own ip, 127.0.0.2> <name>"], then type commands (help).
 */
package com.lannoro.stubs;

import com.lannoro.vis.common.EagvisConstants;
import com.lannoro.vis.common.EagvisEnum.ExecutorType;
import com.lannoro.vis.common.EagvisEnum.FileCategory;
import com.lannoro.vis.common.EagvisEnum.MessageBodyType;
import com.lannoro.vis.entity.ClientEntity;
import com.lannoro.vis.entity.MediaFileEntity;
import com.lannoro.vis.entity.MessageHeaderEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as a phone peer of the head unit's hub. The constructor loads the JSON tables from the data
 * folder and derives a MAC from the IP address, and connect() opens a listener on a free port and
 * sends the handshake. Each incoming connection is read whole on its own thread, and the body is
 * split from the header at HEAD bytes. The message is then kept in received and inbox for await()
 * and handed to answer(). Each reply or push goes through send(), which opens a new socket from
 * the phone's own address to the head unit's ServerSocketPort. connect(), or a scan answer, has to
 * run first, because send() fails with "not connected" until it sets headUnit.
 */
public class Phone {
    public static final int SCAN_PORT = 20181;
    public static final String MUSIC = "com.lannoro.vis.MusicPlayer";
    public static final String PHONE = "android.intent.action.phone.MAIN";
    public static final String LAUNCHER = "com.lannoro.vis.applications.eagvislauncher.action";
    public static final String APP_SERVICE = "com.lannoro.vis.services.applicationservice";
    private static final int HEAD = EagvisConstants.HEAD_INFOS_LENGTH;
    private static final int CHUNK = 256;

    public final String ip;
    public final ClientEntity info = new ClientEntity();
    private final Path data;
    private final JSONArray music, records, contacts, packets;
    private final List<MessageHeaderEntity> received = new ArrayList<>();
    private final LinkedList<MessageHeaderEntity> inbox = new LinkedList<>();
    private ServerSocket server, scan;
    private String headUnit;
    private String ringing;
    private boolean verbose;

    public Phone(String ip, String nick) throws IOException {
        this(ip, nick, Paths.get(System.getProperty("phone.data", "stubs/data/phone")));
    }

    public Phone(String ip, String nick, Path data) throws IOException {
        this.ip = ip;
        this.data = data;
        info.setUserNick(nick);
        byte[] a = InetAddress.getByName(ip).getAddress();
        info.setUserMac(String.format("02:00:%02x:%02x:%02x:%02x", a[0], a[1], a[2], a[3]));
        music = read("music.json");
        records = read("records.json");
        contacts = read("contacts.json");
        packets = read("packets.json");
    }

    private JSONArray read(String name) throws IOException {
        try {
            return new JSONArray(new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(name + ": " + e);
        }
    }

    // ---------------------------------------------------------------- connection

    /** Listens at a port of its own (as the phone side's ListenType.CLIENT listener does) and shakes hands with the head unit. */
    public synchronized Phone connect(String headUnitIp) throws IOException {
        headUnit = headUnitIp;
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getByName(ip));
            accept(server, false);
        }
        info.setClientPort(server.getLocalPort());
        send(header(MessageBodyType.JSON, ExecutorType.NONE, "", "client_shake_hands"), info.toJsonObject().toString());
        return this;
    }

    /** Answers the head unit's LAN scan (ScanLannoroPI, port 20181) by shaking hands with the scanner. */
    public synchronized Phone listenForScan() throws IOException {
        scan = new ServerSocket(SCAN_PORT, 50, InetAddress.getByName(ip));
        accept(scan, true);
        return this;
    }

    /** Leaves the network: nothing answers at its port any more, so the hub's presence check marks it offline. */
    public synchronized void disconnect() {
        for (ServerSocket s : new ServerSocket[]{server, scan}) {
            try {
                if (s != null) s.close();
            } catch (IOException ignored) {
            }
        }
        server = scan = null;
    }

    private void accept(final ServerSocket listener, final boolean isScan) {
        Thread t = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    final Socket socket = listener.accept();
                    new Thread(() -> serve(socket, isScan)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "phone " + ip + ":" + listener.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket socket, boolean isScan) {
        try {
            byte[] all;
            try (Socket s = socket) {
                all = s.getInputStream().readAllBytes();
            }
            if (isScan) {
                connect(socket.getInetAddress().getHostAddress());
                return;
            }
            if (all.length < HEAD) return; // the hub's presence check: connect and close
            MessageHeaderEntity h = new MessageHeaderEntity();
            h.setDeclaredFields(new JSONObject(new String(all, 0, HEAD, StandardCharsets.UTF_8).trim()));
            h.setMessageBody(new String(all, HEAD, all.length - HEAD, StandardCharsets.UTF_8).trim());
            if (verbose) System.out.println("<- " + h.getCommandText() + " " + h.getMessageBody());
            synchronized (inbox) {
                received.add(h);
                inbox.add(h);
                inbox.notifyAll();
            }
            answer(h);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- what it received

    /** Every message the head unit sent, in order of arrival. */
    public List<MessageHeaderEntity> received() {
        synchronized (inbox) {
            return new ArrayList<>(received);
        }
    }

    /** Waits for the next not yet awaited message with this command text; null after millis. */
    public MessageHeaderEntity await(String command, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (inbox) {
            while (true) {
                for (Iterator<MessageHeaderEntity> it = inbox.iterator(); it.hasNext(); ) {
                    MessageHeaderEntity h = it.next();
                    if (command.equals(h.getCommandText())) {
                        it.remove();
                        return h;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                inbox.wait(left);
            }
        }
    }

    // ---------------------------------------------------------------- answers

    private void answer(MessageHeaderEntity h) throws Exception {
        String command = h.getCommandText();
        JSONObject body = h.getMessageBody().startsWith("{") ? new JSONObject(h.getMessageBody()) : new JSONObject();
        switch (command) {
            case "get_client_music_all":
                reply(h, command, new JSONObject().put("json", musicList()).toString());
                break;
            case "get_client_music_one_file":
                play(h, body, "");
                break;
            case "get_client_music_percent":
                play(h, body, body.optString("percent"));
                break;
            case "get_client_phone_record":
                chunks(h, command, new JSONObject().put("contact", records()).toString(), "@@#@");
                break;
            case "get_client_phone_search":
                chunks(h, command, new JSONObject().put("contact", search(body.optString("charsequence"))).toString(), "####");
                break;
            case "get_client_phone_one":
                log(body.optString("phoneNumber"));
                break;
            case "get_client_answer_ringing_call":
            case "get_client_reject_call":
                if (ringing != null) log(ringing);
                ringing = null;
                break;
            case "get_client_package":
                chunks(h, command, packets().toString(), "@");
                break;
            case "get_client_one_file_package":
                JSONObject packet = packet(body.optString("url"));
                if (packet != null && packet.optInt("type") == 1) {
                    openFile(data.resolve("sync").resolve(packet.getString("name")), FileCategory.SYN);
                }
                break;
            case "get_client_delete_package":
                synchronized (packets) {
                    JSONObject gone = packet(body.optString("url"));
                    for (int i = 0; i < packets.length(); i++) {
                        if (packets.get(i) == gone) packets.remove(i);
                    }
                }
                chunks(h, "get_client_package", packets().toString(), "@");
                break;
            default:
                break;
        }
    }

    private JSONArray musicList() throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < music.length(); i++) {
            JSONObject track = music.getJSONObject(i);
            Path file = data.resolve("music").resolve(track.getString("file"));
            Pcm pcm = new Pcm(file);
            list.put(new JSONObject().put("id", i).put("album", track.optString("album")).put("albumId", i + 1)
                    .put("artist", track.optString("artist")).put("title", track.optString("title"))
                    .put("url", url(track)).put("size", String.valueOf(Files.size(file)))
                    .put("time", String.valueOf(pcm.millis(pcm.bytes.length))).put("IP", ip));
        }
        return list;
    }

    private static String url(JSONObject track) throws JSONException {
        return "/sdcard/Music/" + track.getString("file");
    }

    /** Decodes the track (from the given second, "" for the start) and streams it: the song's details, then the PCM. */
    private void play(MessageHeaderEntity h, JSONObject body, String seconds) throws Exception {
        int index = body.optInt("index");
        JSONObject track = null;
        for (int i = 0; i < music.length(); i++) {
            if (url(music.getJSONObject(i)).equals(body.optString("url"))) {
                track = music.getJSONObject(i);
                index = i;
            }
        }
        if (track == null && index >= 0 && index < music.length()) track = music.getJSONObject(index);
        if (track == null) return;
        Pcm pcm = new Pcm(data.resolve("music").resolve(track.getString("file")));
        int from = seconds.isEmpty() ? 0 : Math.min(pcm.bytes.length, Integer.parseInt(seconds.trim()) * pcm.rate * pcm.frame);
        MediaFileEntity song = new MediaFileEntity();
        song.index_ = String.valueOf(index);
        song.duration_ = String.valueOf(pcm.millis(pcm.bytes.length));
        song.artist_ = track.optString("artist");
        song.title_ = track.getString("file");
        song.samplerate_ = String.valueOf(pcm.rate);
        song.length_ = String.valueOf(pcm.bytes.length);
        MessageHeaderEntity details = header(MessageBodyType.JSON, h.getExecutorType(), h.getExecutorAction(), "sent_json_music_playsong");
        details.setCommandParameter(seconds);
        send(details, song.toJsonObject().toString());
        MessageHeaderEntity stream = header(MessageBodyType.STREAM, h.getExecutorType(), h.getExecutorAction(), h.getCommandText());
        stream.setCommandParameter(seconds);
        stream.setFileCategory(FileCategory.MUSIC);
        stream.setFileName(url(track));
        stream.setSimpleFileName(track.getString("file"));
        send(stream, Arrays.copyOfRange(pcm.bytes, from, pcm.bytes.length));
    }

    /** 16-bit PCM of a WAV file. */
    private static class Pcm {
        int rate, frame;
        byte[] bytes;

        Pcm(Path wav) throws IOException {
            ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav)).order(ByteOrder.LITTLE_ENDIAN);
            for (int at = 12; at + 8 <= b.limit(); ) {
                String id = new String(b.array(), at, 4, StandardCharsets.US_ASCII);
                int size = b.getInt(at + 4);
                if (id.equals("fmt ")) {
                    rate = b.getInt(at + 12);
                    frame = b.getShort(at + 20);
                } else if (id.equals("data")) {
                    bytes = Arrays.copyOfRange(b.array(), at + 8, at + 8 + size);
                }
                at += 8 + size + (size & 1);
            }
        }

        long millis(int length) {
            return length * 1000L / ((long) rate * frame);
        }
    }

    private JSONArray records() {
        synchronized (records) {
            return new JSONArray(toList(records));
        }
    }

    private static List<Object> toList(JSONArray a) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.opt(i));
        return list;
    }

    /** Records and contacts whose number or name holds the text, each number once. */
    private JSONArray search(String text) throws JSONException {
        JSONArray found = new JSONArray();
        List<String> numbers = new ArrayList<>();
        for (JSONArray from : new JSONArray[]{records(), contacts}) {
            for (int i = 0; i < from.length(); i++) {
                JSONObject entry = from.getJSONObject(i);
                String number = entry.getString("phoneNumber");
                if ((number.contains(text) || entry.optString("phoneName").contains(text)) && !numbers.contains(number)) {
                    numbers.add(number);
                    found.put(new JSONObject().put("phoneNumber", number).put("phoneName", entry.optString("phoneName"))
                            .put("date", entry.optString("date")));
                }
            }
        }
        return found;
    }

    /** A call made or taken goes to the top of the call records. */
    private void log(String number) throws JSONException {
        String name = "";
        for (int i = 0; i < contacts.length(); i++) {
            if (contacts.getJSONObject(i).getString("phoneNumber").equals(number)) {
                name = contacts.getJSONObject(i).getString("phoneName");
            }
        }
        JSONObject call = new JSONObject().put("phoneNumber", number).put("phoneName", name)
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        synchronized (records) {
            List<Object> list = toList(records);
            list.add(0, call);
            while (records.length() > 0) records.remove(0);
            for (Object o : list) records.put(o);
        }
    }

    private JSONArray packets() {
        synchronized (packets) {
            return new JSONArray(toList(packets));
        }
    }

    private JSONObject packet(String url) throws JSONException {
        synchronized (packets) {
            for (int i = 0; i < packets.length(); i++) {
                if (packets.getJSONObject(i).getString("url").equals(url)) return packets.getJSONObject(i);
            }
        }
        return null;
    }

    /** Sends a long reply in pieces, one message each, the last one ending with the terminator. */
    private void chunks(MessageHeaderEntity h, String command, String text, String terminator) throws IOException {
        String all = text + terminator;
        for (int at = 0, end; at < all.length(); at = end) {
            end = all.length() - (at + CHUNK) < terminator.length() ? all.length() : at + CHUNK;
            reply(h, command, all.substring(at, end));
        }
    }

    private void reply(MessageHeaderEntity h, String command, String body) throws IOException {
        MessageHeaderEntity r = header(MessageBodyType.JSON, h.getExecutorType(), h.getExecutorAction(), command);
        r.setExecutorCategory(h.getExecutorCategory());
        send(r, body);
    }

    // ---------------------------------------------------------------- what a phone sends

    public void openFile(Path file, FileCategory category) throws IOException {
        MessageHeaderEntity h = header(MessageBodyType.FILE, ExecutorType.NONE, "", "open_file_intent");
        h.setFileCategory(category);
        h.setSimpleFileName(file.getFileName().toString());
        h.setFileSize(String.valueOf(Files.size(file)));
        send(h, Files.readAllBytes(file));
    }

    public void openUrl(String url) throws IOException {
        send(header(MessageBodyType.JSON, ExecutorType.NONE, "", "open_url_intent"), url);
    }

    public void openMap(String name, double latitude, double longitude) throws IOException, JSONException {
        JSONObject place = new JSONObject().put("name", name).put("url", "")
                .put("latitude", String.valueOf(latitude)).put("longitude", String.valueOf(longitude));
        send(header(MessageBodyType.JSON, ExecutorType.NONE, "", "open_map_intent"), place.toString());
    }

    public void openKeywords(String keywords) throws IOException {
        send(header(MessageBodyType.JSON, ExecutorType.NONE, "", "open_keywords_intent"), keywords);
    }

    /** An incoming call on this phone, announced to the head unit's phone screen. */
    public void ring(String number) throws IOException, JSONException {
        ringing = number;
        send(header(MessageBodyType.JSON, ExecutorType.ACTIVITY, PHONE, "get_client_mobile_call"),
                new JSONObject().put("ring_ip", ip).put("incoming_number", number).toString());
    }

    /** The caller hung up before an answer. */
    public void ringStops() throws IOException, JSONException {
        if (ringing != null) log(ringing);
        ringing = null;
        send(header(MessageBodyType.ONLY_HEADER, ExecutorType.ACTIVITY, PHONE, "get_client_mobile_stop"), "");
    }

    public void askUniqueId() throws IOException {
        send(header(MessageBodyType.ONLY_HEADER, ExecutorType.ACTIVITY, LAUNCHER, "get_client_uniqueidentifier"), "");
    }

    public void askApps() throws IOException {
        send(header(MessageBodyType.ONLY_HEADER, ExecutorType.ACTIVITY, LAUNCHER, "get_client_app_all"), "");
    }

    public void askUninstall(String packageName) throws IOException {
        send(header(MessageBodyType.JSON, ExecutorType.ACTIVITY, LAUNCHER, "get_client_app_uninstall"), packageName);
    }

    public void askAppInfo() throws IOException {
        send(header(MessageBodyType.ONLY_HEADER, ExecutorType.SERVICE, APP_SERVICE, "EAGVIS_APP_INFO"), "");
    }

    /** Any other command: a JSON body, or only the header when body is null. */
    public void send(ExecutorType type, String action, String command, String body) throws IOException {
        send(header(body == null ? MessageBodyType.ONLY_HEADER : MessageBodyType.JSON, type, action, command), body == null ? "" : body);
    }

    /** A byte stream for an app (the hub hands it on in blocks). */
    public void stream(ExecutorType type, String action, String command, byte[] data) throws IOException {
        send(header(MessageBodyType.STREAM, type, action, command), data);
    }

    private static MessageHeaderEntity header(MessageBodyType bodyType, ExecutorType type, String action, String command) {
        MessageHeaderEntity h = new MessageHeaderEntity();
        h.setMessageBodyType(bodyType);
        h.setExecutorType(type);
        h.setExecutorAction(action);
        h.setCommandText(command);
        return h;
    }

    private void send(MessageHeaderEntity h, String body) throws IOException {
        send(h, body.getBytes(StandardCharsets.UTF_8));
    }

    /** One message on one connection from its own address: header and body in one write, then the end of output; waits until the head unit has handled it and closed. */
    private void send(MessageHeaderEntity h, byte[] body) throws IOException {
        if (headUnit == null) throw new IOException("not connected");
        try (Socket socket = new Socket()) {
            socket.bind(new InetSocketAddress(ip, 0));
            socket.connect(new InetSocketAddress(headUnit, EagvisConstants.ServerSocketPort), 10000);
            socket.setSoTimeout(60000);
            byte[] message = Arrays.copyOf(h.toBytes(), HEAD + body.length);
            System.arraycopy(body, 0, message, HEAD, body.length);
            OutputStream out = socket.getOutputStream();
            out.write(message);
            out.flush();
            socket.shutdownOutput();
            socket.getInputStream().readAllBytes();
        }
    }

    // ---------------------------------------------------------------- from the command line

    public static void main(String[] args) throws Exception {
        String headUnit = args.length > 0 ? args[0] : "127.0.0.1";
        Phone phone = new Phone(args.length > 1 ? args[1] : "127.0.0.2", args.length > 2 ? args[2] : "Phone");
        phone.verbose = true;
        try {
            phone.listenForScan();
        } catch (IOException e) {
            System.out.println("no scan answers (" + e.getMessage() + ")");
        }
        phone.connect(headUnit);
        System.out.println("phone " + phone.ip + " connected to " + headUnit + "; type help");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            try {
                switch (w[0]) {
                    case "url": phone.openUrl(arg); break;
                    case "keywords": phone.openKeywords(arg); break;
                    case "map": {
                        String[] p = arg.split("\\s+");
                        phone.openMap(p[0], Double.parseDouble(p[1]), Double.parseDouble(p[2]));
                        break;
                    }
                    case "file": phone.openFile(Paths.get(arg), FileCategory.OTHER); break;
                    case "ring": phone.ring(arg); break;
                    case "hangup": phone.ringStops(); break;
                    case "uniqueid": phone.askUniqueId(); break;
                    case "apps": phone.askApps(); break;
                    case "uninstall": phone.askUninstall(arg); break;
                    case "appinfo": phone.askAppInfo(); break;
                    case "off": phone.disconnect(); break;
                    case "on": phone.connect(headUnit); break;
                    case "quit": phone.disconnect(); return;
                    case "": break;
                    default:
                        System.out.println("url <url> | keywords <words> | map <name> <lat> <lon> | file <path> | ring <number> | hangup"
                                + " | uniqueid | apps | uninstall <package> | appinfo | off | on | quit");
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }
}
