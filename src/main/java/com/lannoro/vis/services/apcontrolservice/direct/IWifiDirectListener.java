/*
 * Callbacks for Wi-Fi Direct discovery state, connection changes and the current peer list.
 */
package com.lannoro.vis.services.apcontrolservice.direct;

import android.net.wifi.p2p.WifiP2pDevice;

import java.util.Collection;

/**
 * WIFI 直连状态回调
 */
public interface IWifiDirectListener {
    void onDiscoveryState(boolean isDiscoverying);

    // 1 已连接，0 连接断开
    void onConnectStateChanged(int connect_state);

    void onPeersAvailable(Collection<WifiP2pDevice> peers);
}
