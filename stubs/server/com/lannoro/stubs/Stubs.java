/*
 * Starts every stand-in server the program talks to (see README), for the start command. One whose
 * port is taken is taken to run already (started by hand, say) and is left to that one.
 */
package com.lannoro.stubs;

import java.util.concurrent.Callable;

public class Stubs {
    private static boolean started;

    public static synchronized void startAll() {
        if (started) return;
        started = true;
        start("relay", () -> MqRelay.start(MqRelay.PORT));
        start("vendor services", VendorServer::start);
        start("files, weather and agreement", FileServer::start);
        start("OSS", () -> OssServer.start(OssServer.PORT, java.nio.file.Paths.get("target/oss")));
        System.setProperty("oss.endpoint", "http://127.0.0.1:" + OssServer.PORT);
    }

    private static void start(String name, Callable<?> server) {
        try {
            server.call();
        } catch (Exception e) {
            System.out.println("=== " + name + " stand-in not started here (" + e + "): using the one running");
        }
    }

    public static void main(String[] args) throws Exception {
        startAll();
        Thread.currentThread().join();
    }
}
