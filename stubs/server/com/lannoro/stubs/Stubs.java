/*
 * Starts every stand-in server the program talks to (see README), for the start command.
 */
package com.lannoro.stubs;

public class Stubs {
    private static boolean started;

    public static synchronized void startAll() throws Exception {
        if (started) return;
        started = true;
        MqRelay.start(MqRelay.PORT);
        VendorServer.start();
        FileServer.start();
        OssServer.start(OssServer.PORT, java.nio.file.Paths.get("target/oss"));
        System.setProperty("oss.endpoint", "http://127.0.0.1:" + OssServer.PORT);
    }

    public static void main(String[] args) throws Exception {
        startAll();
        Thread.currentThread().join();
    }
}
