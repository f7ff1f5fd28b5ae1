/*
 * Turns Wi-Fi Direct broadcasts into listener calls. A peers change triggers requestPeers. A
 * discovery change becomes onDiscoveryState(true or false). A connection change becomes
 * onConnectStateChanged with 1 or 0, and on connect it is followed by requestConnectionInfo. The
 * state-changed and this-device actions lead to no callback. The manager, channel and listeners
 * are fixed at construction.
 */
package com.lannoro.vis.services.apcontrolservice.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;

public class WifiDirectReceiver extends BroadcastReceiver {

	private static final String TAG = "WifiDirectReceiver";
	private WifiP2pManager mManager;
	private WifiP2pManager.Channel mChannel;
	private WifiP2pManager.PeerListListener mPeerListListener;
	private WifiP2pManager.ConnectionInfoListener mInfoListener;
	private IWifiDirectListener mWifiListener;

	public WifiDirectReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel,
			WifiP2pManager.PeerListListener peerListListener,
			WifiP2pManager.ConnectionInfoListener mInfoListener, IWifiDirectListener wifiDirectListener) {
		mManager = manager;
		mChannel = channel;
		mPeerListListener = peerListListener;
		this.mInfoListener = mInfoListener;
		mWifiListener = wifiDirectListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
			intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
		} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
			// Call WifiP2pManager.requestPeers() to get a list of current peers
			mManager.requestPeers(mChannel, mPeerListListener);
		} else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
			// -1 is the default when the extra is missing. It matches neither constant, so no
			// callback fires.
			int discoveryState = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, -1);
			if (mWifiListener != null) {
				if (discoveryState == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED) {
					mWifiListener.onDiscoveryState(true);
				} else if (discoveryState == WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED) {
					mWifiListener.onDiscoveryState(false);
				}
			}
		} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
			// Both are needed below, so the broadcast is dropped before the NetworkInfo is read.
			if(mWifiListener == null || mManager == null)
				return ;
			// Respond to new connection or disconnections
			NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
			if (networkInfo.isConnected()) {
				// 1 表示已连接
				mWifiListener.onConnectStateChanged(1);
				// The answer goes to mInfoListener, after the connected state has already been
				// reported.
				mManager.requestConnectionInfo(mChannel, mInfoListener);
			} else {
				// It's a disconnect
				mWifiListener.onConnectStateChanged(0);
			}
		} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {

		}
	}
}
