/*
 * Drives this device's Wi-Fi Direct side. The constructor opens a P2P channel on the calling
 * thread's looper and registers a WifiDirectReceiver for five P2P actions, passing itself as all
 * three of the receiver's listeners. discoverPeers starts discovery. On the first success since
 * the flag was cleared, it renames the device, creates a group with itself as owner, shows a toast
 * and broadcasts "success". On failure it retries with growing delays, then broadcasts "failure".
 * isDirectOpen is set there and is cleared when the receiver reports a disconnect. release must be
 * called to unregister the receiver.
 */
package com.lannoro.vis.services.apcontrolservice.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.services.apcontrolservice.general.AuthorizeX;
import com.lannoro.vis.utils.EagLog;

import java.lang.reflect.Method;
import java.util.Collection;

public class WifiDirectManager
		implements WifiP2pManager.ConnectionInfoListener, WifiP2pManager.PeerListListener, IWifiDirectListener {

	private static final String TAG = "ApControlService";

	private final Context mActivity;

	private WifiP2pManager mManager;
	private WifiP2pManager.Channel mChannel;
	private BroadcastReceiver mReceiver;

	/**
	 * True after a successful start. It blocks repeated setup on later successes, and it is
	 * cleared by onFailure and by a disconnect report.
	 */
	private boolean isDirectOpen = false;

	public WifiDirectManager(Context context) {
		mActivity = context;
		initIntentFilter();
	}

	private void initIntentFilter() {
		IntentFilter mIntentFilter = new IntentFilter();

		mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION); // WIFI 直连状态改变
		mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION); // 可用设备的信息已改变
		mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION); // 当前设备与其他设备的连接信息改变
		mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION); // 搜索状态改变
		mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION); // 当前设备信息改变

		mManager = (WifiP2pManager)mActivity.getSystemService(Context.WIFI_P2P_SERVICE);
		// Channel callbacks, including the retry posts in discoverPeers, run on the constructing
		// thread's looper, so that thread must have one.
		mChannel = mManager.initialize(mActivity, Looper.myLooper(), null);
		mReceiver = new WifiDirectReceiver(mManager, mChannel, this, this, this);
		mActivity.registerReceiver(mReceiver, mIntentFilter);
	}

	public void release() {
		mActivity.unregisterReceiver(mReceiver);
	}

	/**
	 * Counts failures since the last success or give-up. It sets both the retry limit and the
	 * retry delay.
	 */
	private int disconnectCount = 0;

	/**
	 * 开始扫描设备，成功后设置自己为组长并发送广播，失败时重试
	 */
	public void discoverPeers() {
		// A fresh intent is made on each call. The callbacks put "success" or "failure" under
		// "direct_state" and send it with this action.
		Intent intentBroadcast = new Intent();
		intentBroadcast.setAction("com.lannoro.vis.services.apcontrolservice.DIRECT_STATE");

		// Below Ice Cream Sandwich nothing runs, so no broadcast is sent either.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
				@Override
				public void onSuccess() {
					// Only the first success after the flag was cleared does the rename, group
					// creation and broadcast. Later successes do nothing.
					if (!isDirectOpen) {
						//启动成功，使自己成为Go，广播出去
						disconnectCount = 0;
						setDeviceName(AuthorizeX.getLocalSSID());
						setGroupOwner();
						EagLog.e(TAG, "WIFI 直连开启成功，准备土司和发送广播");
						EagvisApplication.EagToast("WIFI 直连开启成功！", Toast.LENGTH_SHORT);
						intentBroadcast.putExtra("direct_state", "success");
						mActivity.sendBroadcast(intentBroadcast);
						isDirectOpen = true;
					}
				}

				@Override
				public void onFailure(int reason) {
					EagLog.e(TAG, "WIFI 直连开启失败，原因：" + reason);
					// Trace: failures one to four find the count at 0 to 3, raise it, and retry
					// after 1, 2, 3 and 4 seconds. The fifth failure finds 4, gives up, resets the
					// count and broadcasts "failure".
					if(disconnectCount<=3)
					{
						//失败重新尝试，延时交给回调所在的 Looper，不阻塞它
						disconnectCount++;
						new Handler(Looper.myLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								discoverPeers();
							}
						}, disconnectCount*1000);
					}
					else {
						EagvisApplication.EagToast("WIFI直连开启失败! ", Toast.LENGTH_LONG);
						disconnectCount = 0;
						intentBroadcast.putExtra("direct_state", "failure");
						mActivity.sendBroadcast(intentBroadcast);
					}
					// Runs on both branches, so a failed discovery also clears a flag that an
					// earlier success set.
					isDirectOpen = false;
				}
			});
		}
	}

	public void stopPeerDiscovery() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mManager.stopPeerDiscovery(mChannel, new WifiP2pManager.ActionListener(){

				@Override
				public void onSuccess() {
					EagLog.e(TAG, "关闭 WIFI 直连成功");
				}

				@Override
				public void onFailure(int reason) {
					EagLog.e(TAG, "关闭 WIFI 直连失败:" + reason);
				}

			});
		}
	}

	public void setGroupOwner() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The result is only logged. Group creation is asynchronous, so discoverPeers has
			// already broadcast "success" by the time this completes, whatever the outcome.
			mManager.createGroup(mChannel, new WifiP2pManager.ActionListener() {
				@Override
				public void onSuccess() {
					EagLog.e(TAG, "成功设置本机为 WIFI 直连 的组长");
				}

				@Override
				public void onFailure(int reason) {
					EagLog.e(TAG, "设置本机为 WIFI 直连 的组长失败：" + reason);
				}
			});
		}
	}

	// setDeviceName 是隐藏接口，通过反射调用
	private void setDeviceName(String deviceName) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				Class[] paramTypes = new Class[3];
				paramTypes[0] = WifiP2pManager.Channel.class;
				paramTypes[1] = String.class;
				paramTypes[2] = WifiP2pManager.ActionListener.class;
				// getMethod finds only public methods with exactly the parameters Channel, String
				// and ActionListener. If there is none, the exception is caught below, the device
				// name stays unchanged, and the listener ignores the outcome either way.
				Method setDeviceName  = mManager.getClass().getMethod("setDeviceName", paramTypes);
				setDeviceName.setAccessible(true);
				Object arglist[] = new Object[3];
				arglist[0] = mChannel;
				arglist[1] = deviceName;
				arglist[2] = new WifiP2pManager.ActionListener(){
					@Override
					public void onSuccess() {
					}

					@Override
					public void onFailure(int i) {
					}
				};
				setDeviceName.invoke(mManager, arglist);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public boolean isDirectOpen() {
		return isDirectOpen;
	}
	@Override
	public void onPeersAvailable(Collection<WifiP2pDevice> peers) {
		EagLog.e(TAG, "onPeersAvailable: ");
	}

	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {

	}

	@Override
	public void onDiscoveryState(boolean isDiscoverying) {
		EagLog.e(TAG, "WIFI扫描的状态为 "+isDiscoverying);
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peers) {

	}

	/**
	 * The receiver sends 1 for connected and 0 for disconnected. Only 0 is acted on, so the next
	 * successful discoverPeers repeats the setup.
	 */
	@Override
	public void onConnectStateChanged(int connect_state) {
		// 0 表示连接断开
		if(connect_state == 0) {
			isDirectOpen = false;
		}
	}

}
