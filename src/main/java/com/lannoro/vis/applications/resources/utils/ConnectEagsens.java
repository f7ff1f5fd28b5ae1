package com.lannoro.vis.applications.resources.utils;

/**
 * 网络恢复时重新连接手机端。手机由通信服务的局域网扫描和在线检测重新连上，这里无需另做。
 */
public class ConnectEagsens implements Runnable {
    @Override
    public void run() {
    }
}
