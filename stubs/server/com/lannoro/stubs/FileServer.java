/*
 * Stand-in for the market's file hosts: the APKs, icons and screenshots that the market code
 * fetches from www.appstore.example, www.market.example and www.appmarket.example (port 80, all
 * 127.0.0.1 through stubs/hosts). GET /<path> answers the file stubs/data/files/<path>
 * (-Dfiles.root= for another folder), whatever the host; "Range: bytes=N-" gives 206 with the file
 * from byte N on (416 at or past its end), as resumed downloads ask. Like a slow link it sends 4 KB
 * at a time, delayMs apart, and it keeps every request (path and range) in order. The APKs there
 * are placeholder zips; vendor.json gives each app's size as FileManage.FormetFileSize prints it.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=com.lannoro.stubs.FileServer -Dexec.classpathScope=test
 */
package com.lannoro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileServer {
    public static final int PORT = 80;
    static final int BLOCK = 4096;

    /** "/path" or "/path bytes=N-", in the order asked */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** pause between two blocks of a reply, in ms */
    public volatile int delayMs = 20;
    private final Path root;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private FileServer(Path root) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    public static FileServer start() throws IOException {
        FileServer files = new FileServer(Paths.get(System.getProperty("files.root", "stubs/data/files")));
        files.server.start();
        return files;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("file stand-in on 127.0.0.1:" + PORT);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (LauncherWeb.handle(exchange)) return;
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(range == null ? path : path + " " + range);
        Path file = root.resolve(path.substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        int from = 0, status = 200;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= bytes.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(status, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = from; i < bytes.length; i += BLOCK) {
                if (i > from && delayMs > 0) Thread.sleep(delayMs);
                out.write(bytes, i, Math.min(BLOCK, bytes.length - i));
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the client went away (a paused download) or the server stops
            exchange.close();
        }
    }
}
