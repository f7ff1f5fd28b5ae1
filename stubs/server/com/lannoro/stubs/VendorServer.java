/*
 * Stand-in for the vendor's SOAP web services that resources.utils.API (through
 * utils/net/Webservice) and vehiclelocationservice.net.CommWSDLApprovePort call:
 * services.vendor.example:9090 and update.example:9090 (uc/UserCenter, vehicle/VehicleRelevant,
 * version/VersionService; any path) and www.vendor.example:8889 (services/uam.services), all on
 * 127.0.0.1 through stubs/hosts. A request is a SOAP 1.1 envelope whose body element names the
 * method and holds one child per parameter (<item> children for an array, base64 for bytes); the
 * reply is <methodResponse><return>JSON</return></methodResponse> where the JSON carries
 * respCode ("200" ok, "2000" parameter missing, "8071" unknown device, "2100" not found) and
 * respMsg beside the result. An unknown method gets a SOAP Fault. It keeps registrations, device
 * aliases and image URLs (the images themselves go to the OSS stand-in), app instructions, uploaded app
 * lists, friend status per pair, market records and vehicle positions; the market catalogue, the
 * version records and the QR code url pattern come from stubs/data/vendor.json (-Dvendor.data=).
 * Run: mvn -o -q test-compile exec:java -Dexec.mainClass=com.lannoro.stubs.VendorServer -Dexec.classpathScope=test
 */
package com.lannoro.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class VendorServer {
    public static final int PORT = 9090;
    public static final int UAM_PORT = 8889;
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** device id -> the preloadRegister parameters */
    public final Map<String, JsonObject> registered = new ConcurrentHashMap<>();
    /** device id -> {id, alias, imageUrl} */
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** device id -> pending instructions [{packageName, appName, operation 1 uninstall/2 install/3 update, …}] */
    public final Map<String, JsonArray> instructions = new ConcurrentHashMap<>();
    /** device id -> its uploaded app list */
    public final Map<String, JsonArray> ownerApps = new ConcurrentHashMap<>();
    /** "a>b" -> status a gives b (0 none, 1 blocked, 2 friend) */
    public final Map<String, Integer> friends = new ConcurrentHashMap<>();
    /** market download/install records, in order */
    public final List<JsonObject> appRecords = new CopyOnWriteArrayList<>();
    /** uploaded vehicle positions {mac, type, json, token}, in order */
    public final List<JsonObject> positions = new CopyOnWriteArrayList<>();
    private final JsonObject data;
    private final Map<String, Method> methods = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();

    interface Method {
        JsonObject call(Map<String, Object> p);
    }

    /** A reply other than success, e.g. a missing parameter. */
    static class Reply extends RuntimeException {
        final String code;

        Reply(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    VendorServer(JsonObject data) {
        this.data = data;
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("instructions").entrySet()) {
            instructions.put(e.getKey(), e.getValue().getAsJsonArray());
        }
        methods.put("preloadRegister", p -> {
            JsonObject record = new JsonObject();
            p.keySet().forEach(k -> record.addProperty(k, str(p, k)));
            registered.put(need(p, "uniqueIdentifier"), record);
            return reply();
        });
        methods.put("getCommQrcodeUrl", p -> reply("qrcodeUrl", String.format(data.get("qrcodeUrl").getAsString(), need(p, "deviceId"))));
        methods.put("getDeviceImgAlias", p -> {
            JsonObject device = devices.get(need(p, "deviceId"));
            if (device == null) throw new Reply("8071", "device has no alias yet");
            return reply("VehicleDevices", device);
        });
        methods.put("updateDeviceImgAlias", p -> {
            String id = need(p, "deviceId");
            JsonObject device = devices.computeIfAbsent(id, k -> obj("id", k));
            // an empty value keeps the one stored
            for (String key : new String[]{"alias", "imageUrl"}) {
                if (!str(p, key).isEmpty()) device.addProperty(key, str(p, key));
            }
            return reply("VehicleDevices", device);
        });
        methods.put("getOperationInstructions", p -> {
            JsonArray list = instructions.getOrDefault(need(p, "deviceId"), new JsonArray());
            // nothing pending is answered as "not found": success means there is something to do
            if (list.size() == 0) throw new Reply("2100", "no pending instructions");
            return reply("list", list);
        });
        methods.put("deleteOperationInstructions", p -> {
            JsonArray list = instructions.getOrDefault(need(p, "deviceId"), new JsonArray());
            String pkg = str(p, "packageName");
            int before = list.size();
            // an empty package name consumes them all
            list.asList().removeIf(i -> pkg.isEmpty() || pkg.equals(i.getAsJsonObject().get("packageName").getAsString()));
            return reply("count", before - list.size());
        });
        methods.put("uploadOwnerApps", p -> {
            JsonArray apps = new JsonArray();
            Object items = p.get("apps");
            if (items instanceof List) ((List<?>) items).forEach(i -> apps.add(JsonParser.parseString((String) i)));
            ownerApps.put(need(p, "deviceId"), apps);
            return reply("count", apps.size());
        });
        methods.put("friendsStatus", p -> reply("status", friends.getOrDefault(need(p, "deviceId") + ">" + need(p, "friendId"), 0)));
        methods.put("friendsUpdate", p -> {
            String pair = need(p, "deviceId") + ">" + need(p, "friendId");
            int status = Integer.parseInt(need(p, "status"));
            // becoming a friend (2, sent on every message) does not lift a block (1)
            if (status != 2 || friends.getOrDefault(pair, 0) != 1) friends.put(pair, status);
            return reply("status", friends.get(pair));
        });
        methods.put("getApplyByClass", p -> {
            JsonArray list = new JsonArray();
            String type = need(p, "type");
            apps().forEach(a -> {
                if (type.equals(a.getAsJsonObject().get("type").getAsString())) list.add(a);
            });
            return reply("count", list.size(), "appInfos", list);
        });
        methods.put("getApplyById", p -> reply("applyManage", app("applyId", need(p, "applyId"))));
        methods.put("getAppInfo", p -> {
            String key = need(p, "packageName");
            JsonObject app = find("packageName", key);
            return reply("appInfo", app != null ? app : app("downPath", key));
        });
        methods.put("downloadAndInstallRecord", p -> {
            app("applyId", need(p, "applyId"));
            appRecords.add(obj("applyId", str(p, "applyId"), "uniqueIdentifier", need(p, "uniqueIdentifier"), "type", need(p, "type")));
            return reply();
        });
        methods.put("forceUpdate", p -> {
            JsonElement version = data.getAsJsonObject("versions").get(need(p, "packageName"));
            if (version == null) throw new Reply("2100", "no version record for " + str(p, "packageName"));
            return reply("versionMapping", version);
        });
        methods.put("uploadAndUpdateJson", p -> {
            positions.add(obj("mac", need(p, "mac"), "type", str(p, "type"), "json", JsonParser.parseString(need(p, "json")), "token", str(p, "token")));
            return reply();
        });
    }

    public static VendorServer start() throws IOException {
        String path = System.getProperty("vendor.data", "stubs/data/vendor.json");
        VendorServer vendor = new VendorServer(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject());
        for (int port : new int[]{PORT, UAM_PORT}) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", vendor::handle);
            server.start();
            vendor.servers.add(server);
        }
        return vendor;
    }

    public void stop() {
        servers.forEach(s -> s.stop(0));
        servers.clear();
    }

    /** Queues an app instruction for a device, as the vendor's back office would. */
    public synchronized void addInstruction(String deviceId, String packageName, String appName, int operation) {
        instructions.computeIfAbsent(deviceId, k -> new JsonArray()).add(obj("packageName", packageName, "appName", appName, "operation", operation));
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("vendor stand-in on 127.0.0.1:" + PORT + " and :" + UAM_PORT);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestHeaders().getFirst("Cookie") == null) {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID());
        }
        String namespace = "", method = "?", body;
        int status = 200;
        try {
            XMLInputFactory factory = XMLInputFactory.newFactory();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader r = factory.createXMLStreamReader(exchange.getRequestBody());
            while (!(r.next() == XMLStreamConstants.START_ELEMENT && ENV.equals(r.getNamespaceURI()) && "Body".equals(r.getLocalName()))) {
            }
            r.nextTag();
            namespace = r.getNamespaceURI();
            method = r.getLocalName();
            Map<String, Object> params = new LinkedHashMap<>();
            while (r.nextTag() == XMLStreamConstants.START_ELEMENT) {
                String name = r.getLocalName();
                boolean nil = "true".equals(r.getAttributeValue(XSI, "nil"));
                List<String> items = new ArrayList<>();
                StringBuilder text = new StringBuilder();
                for (int e = r.next(); e != XMLStreamConstants.END_ELEMENT; e = r.next()) {
                    if (e == XMLStreamConstants.START_ELEMENT) items.add(r.getElementText());
                    else if (e == XMLStreamConstants.CHARACTERS || e == XMLStreamConstants.CDATA) text.append(r.getText());
                }
                params.put(name, nil ? null : items.isEmpty() ? text.toString() : items);
            }
            Method m = methods.get(method);
            if (m == null) throw new IllegalArgumentException("Cannot find dispatch method for {" + namespace + "}" + method);
            JsonObject reply;
            try {
                reply = m.call(params);
            } catch (Reply e) {
                reply = obj("respCode", e.code, "respMsg", e.getMessage());
            }
            body = "<ns2:" + method + "Response xmlns:ns2=\"" + escape(namespace) + "\"><return>" + escape(reply.toString())
                    + "</return></ns2:" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
        send(exchange, status, "text/xml;charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonArray apps() {
        return data.getAsJsonArray("apps");
    }

    private JsonObject find(String key, String value) {
        for (JsonElement a : apps()) {
            if (value.equals(a.getAsJsonObject().get(key).getAsString())) return a.getAsJsonObject();
        }
        return null;
    }

    private JsonObject app(String key, String value) {
        JsonObject app = find(key, value);
        if (app == null) throw new Reply("2100", "no app with " + key + " " + value);
        return app;
    }

    /** A JSON object of the given keys and values (String, Number or JsonElement). */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value instanceof JsonElement) o.add((String) keyValues[i], (JsonElement) value);
            else if (value instanceof Number) o.addProperty((String) keyValues[i], (Number) value);
            else o.addProperty((String) keyValues[i], (String) value);
        }
        return o;
    }

    /** A success reply carrying the given keys and values. */
    static JsonObject reply(Object... keyValues) {
        JsonObject o = obj("respCode", "200", "respMsg", "success");
        obj(keyValues).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    private static String str(Map<String, Object> p, String key) {
        Object value = p.get(key);
        return value instanceof String ? (String) value : "";
    }

    private static String need(Map<String, Object> p, String key) {
        if (str(p, key).isEmpty()) throw new Reply("2000", key + " is required");
        return str(p, key);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
