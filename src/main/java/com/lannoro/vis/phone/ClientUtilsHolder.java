/*
 * Creates one shared ClientUtils lazily; get is synchronized, so concurrent first calls still
 * create only one.
 */
package com.lannoro.vis.phone;

/**
 * ClientUtils 单例
 */
public class ClientUtilsHolder {
    private static ClientUtils instance;

    public static synchronized ClientUtils get() {
        if (instance == null) {
            instance = new ClientUtils();
        }
        return instance;
    }
}
