/*
 * Checks connectivity through ConnectivityManager's active network.
 */
package com.lannoro.vis.services.vehiclelocationservice.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtils {
    // 当前有可用且已连接的网络时返回 true
    public static boolean isNetworkAvailible(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null result means there is no default network, which counts as unavailable.
        return info != null && info.isConnected();
    }
}
