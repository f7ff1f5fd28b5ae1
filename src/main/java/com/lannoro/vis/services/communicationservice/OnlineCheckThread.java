/*
 * Runs one reachability pass over the shared Clients map, opening a TCP connection to each
 * client's IP and port. A client marked offline whose connection succeeds is marked online, and
 * one marked online whose connection fails is marked offline. Only such a change calls
 * updateSharedPreferences with isUpdateAll true, which saves the record and sends the status
 * broadcast.
 */
package com.lannoro.vis.services.communicationservice;

import com.lannoro.vis.common.EagvisConstants;
import com.lannoro.vis.entity.ClientEntity;
import com.lannoro.vis.utils.EagLog;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Map;

public class OnlineCheckThread implements Runnable {
    @Override
    public void run() {

        EagLog.i("Eagvis2018","启动 客户端监测 线程"+CommunicationUtils.Clients);
        try {
            for (Map.Entry<String, ClientEntity> value : CommunicationUtils.Clients.entrySet()) {
                ClientEntity client = value.getValue();
                Socket socket = new Socket();
                try {
                    SocketAddress socAddress = new InetSocketAddress(client.getClientIp(), client.getClientPort());
                    // connect waits up to 60000 ms per client, so a pass over n clients that never
                    // answer can take up to n minutes.
                    socket.connect(socAddress, 60000);
                    EagLog.i("Eagvis2018",client.getClientIp()+" 通信正常"+"----"+client.getClientPort());

                    if (!client.getIsOnline()) {
                        client.setIsOnline(true);

                        // The object passed is the one already in the map, so the put inside only
                        // refreshes it, and the broadcast reports the new online state.
                        CommunicationUtils.updateSharedPreferences(client, true);
                        EagLog.e(EagvisConstants.TAG_(this), "我是第三个");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (client.getIsOnline()) {
                        client.setIsOnline(false);

                        CommunicationUtils.updateSharedPreferences(client, true);
                        EagLog.e(EagvisConstants.TAG_(this), "我是第四个");
                    }
                    EagLog.e("Eagvis2018",client.getClientIp()+" 可能掉线！,更新状态后，集合中的值，异常："+e);
                } finally {
                    // An IOException from close goes to the outer catch and ends the pass for the
                    // clients that remain.
                    socket.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            EagLog.e("Eagvis2018","客户端在线状态监测线程挂掉***************" + e);
        }

    }
}
