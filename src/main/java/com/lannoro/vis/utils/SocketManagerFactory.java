/*
 * Gives out one shared SocketManager, created on the first call.
 */
package com.lannoro.vis.utils;

/**
 * SocketManager 单例
 */
public class SocketManagerFactory {
    private static SocketManager instance;

    /**
     * Synchronized, so two threads making the first call cannot each create a separate manager.
     */
    public static synchronized SocketManager createInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }
}
