/*
 * Re-scans the local /24 subnet by splitting host numbers 1 to 255 into five ranges, each scanned
 * by its own ScanLannoroPI thread.
 */
package com.lannoro.vis.applications.resources.utils;

import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.services.communicationservice.CommunicationService;

/**
 * 网络恢复时重新连接手机端：按通信服务启动时的方式扫描本网段，应答扫描的手机重新上线。
 */
public class ConnectEagsens implements Runnable {
    @Override
    public void run() {
        String ip = CommunicationService.getIPAddress(EagvisApplication.getInstance());
        String[] octets = ip.split("\\.");
        String ipBlock = octets[0] + "." + octets[1] + "." + octets[2];
        int[][] ranges = {{1, 50}, {51, 100}, {101, 150}, {151, 200}, {201, 255}};
        for (int[] range : ranges) {
            new Thread(new ScanLannoroPI(range[0], range[1], ipBlock, ip)).start();
        }
    }
}
