/*
 * Stand-in for the two web pages the launcher reads over plain http (port 80, 127.0.0.1 through
 * stubs/hosts):
 *  - the weather service, Host wthrcdn.etouch.cn: GET /weather_mini?city=<name> answers
 *    {"data":{"city":..,"wendu":..,"ganmao":..,"forecast":[{"date","high":"高温 28℃","low":"低温 16℃",
 *    "type":"晴",..}]},"status":1000,"desc":"OK"} from the table in stubs/data/weather.json
 *    (-Dweather.data=<file>); a name not in the table (also tried without a trailing 市) gets
 *    {"desc":"invilad-citykey","status":1002};
 *  - the privacy agreement, Host agreement.example: GET /pi/3.0/privacy/index.php answers the page
 *    in stubs/data/privacy.html (-Dprivacy.page=<file>).
 * handle(exchange) answers a request for either host and returns false for any other host, so the
 * port-80 FileServer mounts it beside the market's files.
 */
package com.lannoro.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LauncherWeb {
    public static final int PORT = 80;
    static final String WEATHER_HOST = "wthrcdn.etouch.cn";
    static final String AGREEMENT_HOST = "agreement.example";

    private static JsonObject weather;

    /** Answers a request for the weather or agreement host; false for any other host. */
    public static boolean handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        if (WEATHER_HOST.equals(host)) {
            if (!"/weather_mini".equals(path)) {
                send(ex, 404, "text/plain", "not found");
            } else {
                send(ex, 200, "application/json;charset=utf-8", weatherFor(query(ex, "city")));
            }
            return true;
        }
        if (AGREEMENT_HOST.equals(host)) {
            if (!"/pi/3.0/privacy/index.php".equals(path)) {
                send(ex, 404, "text/plain", "not found");
            } else {
                String file = System.getProperty("privacy.page", "stubs/data/privacy.html");
                send(ex, 200, "text/html;charset=utf-8", new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            }
            return true;
        }
        return false;
    }

    static synchronized String weatherFor(String city) throws IOException {
        if (weather == null) {
            String file = System.getProperty("weather.data", "stubs/data/weather.json");
            weather = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String name = city == null ? "" : city.trim();
        if (!weather.has(name) && name.endsWith("市")) {
            name = name.substring(0, name.length() - 1);
        }
        JsonObject reply = new JsonObject();
        if (!weather.has(name)) {
            reply.addProperty("desc", "invilad-citykey");
            reply.addProperty("status", 1002);
            return reply.toString();
        }
        JsonObject data = weather.getAsJsonObject(name).deepCopy();
        data.addProperty("city", name);
        reply.add("data", data);
        reply.addProperty("status", 1000);
        reply.addProperty("desc", "OK");
        return reply.toString();
    }

    private static String query(HttpExchange ex, String key) {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return null;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
