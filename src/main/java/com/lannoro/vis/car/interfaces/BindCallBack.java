/*
 * Tells the caller when a service binding is made or lost.
 */
package com.lannoro.vis.car.interfaces;

/**
 * 服务绑定回调
 */
public interface BindCallBack {
    void onServiceConnected();

    void onServiceDisconnected();
}
