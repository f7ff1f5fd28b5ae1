/*
 * Stand-in for Aliyun OSS as resources.interfaces.FilesUpload reaches it through the served
 * oss-android-sdk 2.9.21 with the endpoint http://127.0.0.1:<port> (system property oss.endpoint).
 * With an IP endpoint the SDK addresses objects path-style, /<bucket>/<key>: PUT stores the body,
 * GET returns it, DELETE removes it (204, also for a missing object). Objects are files under a
 * folder (<folder>/<bucket>/<key>); a missing object gets OSS's XML error NoSuchKey (404).
 * Requests are not checked for signatures.
 * Run: mvn -o -q test-compile exec:java -Dexec.mainClass=com.lannoro.stubs.OssServer -Dexec.classpathScope=test [-Dexec.args="<folder>"]
 */
package com.lannoro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Serves path-style object requests on loopback, mapping /<bucket>/<key> to a file under the
 * folder through object(). Each request first gets a random x-oss-request-id header, which error()
 * reads back into the XML body. A key that normalizes outside its bucket folder is refused with
 * 400.
 */
public class OssServer {
    public static final int PORT = 9400;
    private final HttpServer server;
    private final Path folder;

    private OssServer(HttpServer server, Path folder) {
        this.server = server;
        this.folder = folder;
    }

    /** Listens on 127.0.0.1:port, keeping objects under folder. */
    public static OssServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        OssServer oss = new OssServer(server, folder);
        server.createContext("/", oss::handle);
        server.start();
        return oss;
    }

    public void stop() {
        server.stop(0);
    }

    /** The file holding an object, whether or not it exists. */
    public Path object(String bucket, String key) {
        return folder.resolve(bucket).resolve(key).normalize();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(1).split("/", 2);
        exchange.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
        if (parts.length < 2 || parts[1].isEmpty() || !object(parts[0], parts[1]).startsWith(folder.resolve(parts[0]))) {
            error(exchange, 400, "InvalidObjectName", "expected /<bucket>/<key>");
            return;
        }
        Path file = object(parts[0], parts[1]);
        switch (exchange.getRequestMethod()) {
            case "PUT":
                // Any bucket name is accepted and its folder is made here, unlike OSS, which
                // answers NoSuchBucket for a bucket that does not exist.
                Files.createDirectories(file.getParent());
                try (InputStream in = exchange.getRequestBody()) {
                    Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
                }
                exchange.getResponseHeaders().add("ETag", etag(file));
                exchange.sendResponseHeaders(200, -1);
                break;
            case "GET":
                if (!Files.isRegularFile(file)) {
                    error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                    return;
                }
                exchange.getResponseHeaders().add("ETag", etag(file));
                // The Content-Type is fixed, unlike OSS, which returns the type given at upload.
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                // A Range header is ignored and the whole object is sent, unlike OSS, which
                // answers 206 with the asked part.
                exchange.sendResponseHeaders(200, Files.size(file) == 0 ? -1 : Files.size(file));
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
                break;
            case "DELETE":
                Files.deleteIfExists(file);
                exchange.sendResponseHeaders(204, -1);
                break;
            default:
                error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
        exchange.close();
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + exchange.getResponseHeaders().getFirst("x-oss-request-id")
                + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String etag(Path file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file))) hex.append(String.format("%02X", b));
            return hex.append('"').toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args.length > 0 ? args[0] : "target/oss");
        start(PORT, folder);
        System.out.println("OSS stand-in on http://127.0.0.1:" + PORT + " (-Doss.endpoint), objects under " + folder.toAbsolutePath());
    }
}
