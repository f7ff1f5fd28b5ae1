/*
 * Switches the Wi-Fi hotspot on and off and queries its state, mostly by calling hidden
 * WifiManager and ConnectivityManager methods through reflection. From Android N onward, switching
 * goes through isEnable, which calls startTethering or stopTethering on ConnectivityManager's
 * internal mService object. Below N, the hidden setWifiApEnabled method is used. The state query
 * maps the hidden integer state onto WIFI_AP_STATE by position. Reflection failures are logged or
 * printed and turned into false, null or WIFI_AP_STATE_FAILED rather than thrown.
 */
package com.lannoro.vis.services.apcontrolservice;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ResultReceiver;
import android.provider.Settings;

import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WifiApManager
{
	private static final String TAG = "WifiApManager";
	/**
	 * getLocalWifiAddress treats this value the same as a null MAC and falls back to reading
	 * sysfs.
	 */
	private static final String ERROR_MAC_DEF = "02:00:00:00:00:00";

	/**
	 * 热点状态：正在关闭、已关闭、正在开启、已开启
	 * */
	public static final int AP_STATE_CLOSE_ED = 11;
	/**
	 * getWifiApState subtracts 10 from these raw codes, so 10 to 13 map to DISABLING, DISABLED,
	 * ENABLING and ENABLED.
	 */
	public static final int AP_STATE_CLOSE_ING = 10;
	public static final int AP_STATE_OPEN_ED = 13;
	public static final int AP_STATE_OPEN_ING = 12;

	/**
	 * Used only by isEnable to reach the ConnectivityManager.
	 */
	Context context = null;

	/**
	 * The order of these constants matters. getWifiApState indexes them by ordinal, so reordering
	 * them changes how states are reported.
	 */
	public enum WIFI_AP_STATE
	{
		WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING,
		WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED,
	}

	private final WifiManager mWifiManager;

	public WifiApManager(Context context)
	{
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		this.context = context;
	}

	/**
	 * 获取当前连接wifi 的Mac地址
	 * 
	 * @return mac 地址，为 null 时返回空字符串
	 * */
	public String getWifiMacAddress()
	{
		String mac = mWifiManager.getConnectionInfo().getMacAddress();
		if (mac == null)
		{
			return "";
		}
		return mac;
	}

	// 设置Ap热点状态
	public void setWifiApEnable(boolean enabled, String SSID, String password)
	{
		// SSID and password are ignored on both branches. Below N, the hotspot is switched off
		// with its current configuration whatever value enabled has.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			isEnable(enabled);
		}else{
			//先关闭一下热点
			EagLog.e("WifiApManager","关闭热点");

			try {
				Method getWifiApConfiguration = mWifiManager.getClass().getMethod("getWifiApConfiguration");
				getWifiApConfiguration.setAccessible(true);
				WifiConfiguration oldCfg = (WifiConfiguration) getWifiApConfiguration.invoke(mWifiManager);

				Method method = mWifiManager.getClass().getMethod(
						"setWifiApEnabled", WifiConfiguration.class, boolean.class);

				method.invoke(mWifiManager, oldCfg, false);


			} catch (NoSuchMethodException e) {
				EagLog.e("WifiApManager","关闭热点异常："+e);
			} catch (IllegalArgumentException e) {
				EagLog.e("WifiApManager","关闭热点异常："+e);
			} catch (IllegalAccessException e) {
				EagLog.e("WifiApManager","关闭热点异常："+e);
			} catch (InvocationTargetException e) {
				EagLog.e("WifiApManager","关闭热点异常："+e);
			} catch (Exception e){
				EagLog.e("WifiApManager","关闭热点异常："+e);
			}
		}

	}



	/**
	 * From N onward, returns isEnable's result. Below N, returns the value of the hidden
	 * setWifiApEnabled call when enabling, and always returns false when disabling.
	 */
	public boolean setWifiApEnabledNone(boolean enabled, String SSID, String password)
	{
		EagLog.e("WifiApManager","开启热点");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return isEnable(enabled);
		}else {

			if (enabled)
			{
				mWifiManager.setWifiEnabled(false);//防止冲突,设置ap必须先设置wifi= false

				Method method = null;
				WifiConfiguration config = new WifiConfiguration();
				try
				{
					config.SSID = SSID;
					// A fresh WPA2-PSK configuration is built from the given SSID and password,
					// not taken from the current hotspot settings.
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
					config.preSharedKey = password;

					method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
					Boolean old = (Boolean) method.invoke(mWifiManager, config, enabled);
					return old;
				} catch (Exception e)
				{
					// On M and later, a failure is handled as a missing write-settings permission.
					// If the app cannot write settings, the permission screen for this package
					// opens. Otherwise the same reflective call is tried once more.
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (!Settings.System.canWrite(EagvisApplication.getInstance())) {
							//若无权限开启则进行提示
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:" + EagvisApplication.getInstance().getPackageName()));
							// The activity is started from the application context, which needs
							// NEW_TASK.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							EagvisApplication.getInstance().startActivity(intent);
						} else if (method != null) {
							//执行开启热点
							try {
								Boolean old = (Boolean) method.invoke(mWifiManager, config, enabled);
								return old.booleanValue();
							} catch (IllegalAccessException e1) {
								e1.printStackTrace();
							} catch (InvocationTargetException e1) {
								e1.printStackTrace();
							}
						}
					}
					// Reached on every failure path that did not return during the retry,
					// including all failures below M.
					return false;
				}
			}
			else
			{
				EagLog.d("WifiApManager", "关闭wifi热点");
				// Disabling turns ordinary Wi-Fi back on, the reverse of the step taken before
				// enabling.
				mWifiManager.setWifiEnabled(true);
				return false;
			}
		}

	}
	
	//获取热点名称
	public String getWifiApSSID()
	{
		String ssid = null;
		try {
			// Any failure, including a null configuration whose SSID is read, is caught and leaves
			// ssid as null.
			ssid = ((WifiConfiguration) mWifiManager.getClass().
					getMethod("getWifiApConfiguration").invoke(mWifiManager)).SSID;



		} catch (Exception e) {
			e.printStackTrace();
		}
		return ssid;
	}
	//获取热点的密码
	public String getWifiApPassWord()
	{
		String password = null;
		try {
			password = ((WifiConfiguration) mWifiManager.getClass().
					getMethod("getWifiApConfiguration").invoke(mWifiManager)).preSharedKey;




		} catch (Exception e) {
			e.printStackTrace();
		}
		return password;
	}
	
	/*
	 * @brief 添加到黑名单
	 * 
	 * @param ssid mac ssid or bssid
	 * 
	 * @return boolean true upon success;
	 * 
	 */
	public boolean addToBlacklist(String ssid)
	{
		boolean b = false;
		try
		{
			// If the hidden method is missing or returns null, the exception is caught and b stays
			// false.
			b = (Boolean) mWifiManager.getClass().getMethod("addToBlacklist", String.class).invoke(mWifiManager, ssid);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return b;
	}
	
	public boolean clearBlacklist()
	{
		boolean b = false;
		try
		{
			b = (Boolean) mWifiManager.getClass().getMethod("clearBlacklist").invoke(mWifiManager);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return b;
	}


	public WifiConfiguration createWifiConfig(String ssidName,String key_passwored) {
		WifiConfiguration config = new WifiConfiguration();

		// All bit sets are cleared first, so only the bits set below end up in the configuration.
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		
		config.SSID = ssidName;
		// A hidden SSID is not broadcast, so clients must know the name to join.
		config.hiddenSSID = true;
		
		
		config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);


		config.status = WifiConfiguration.Status.ENABLED;

			config.preSharedKey = key_passwored;

		return config;
	}
	
	public boolean isWifiApEnabled()
	{
		return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED ? true : false;
	}
	
	public WIFI_AP_STATE getWifiApState()
	{
		
		try
		{
			Method method = mWifiManager.getClass().getMethod("getWifiApState");
			int state = ((Integer) method.invoke(mWifiManager));
			// For example, a raw 13 becomes 3, which is ENABLED, while values 0 to 4 are used
			// directly. Any value outside 0 to 14 throws ArrayIndexOutOfBoundsException, which is
			// caught, so the result is FAILED.
			if (state >= 10)
			{
				state = state - 10;
			}
			return WIFI_AP_STATE.class.getEnumConstants()[state];
		} catch (Exception e)
		{
			e.printStackTrace();
			return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
		}

	}
	
	/**
	 * 获取设备本地 Mac 地址，系统返回空或 02:00:00:00:00:00 时从 /sys/class/net/wlan0/address 读取。
	 * 
	 * 注：有可能获取为空，使用方法调用时，需要判断是否为空
	 * 
	 * @return 获取到的 mac 地址
	 */
	public static String getLocalWifiAddress(Context ctx)
	{

		WifiManager wifiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		String mac = wifiInfo.getMacAddress();
		if (mac == null || ERROR_MAC_DEF.equals(mac))
		{
			mac = getFileMAC();
		}

		return mac;
	}
	
	
	private static String getFileMAC()
	{
		String strMac = null;
		try
		{
			// Returns the first line of the file, trimmed. Returns null if the output is empty or
			// an IOException occurs.
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");

			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			// 只取第一行
			for (String line = ""; line != null;)
			{
				line = input.readLine();
				if (line != null)
				{
					strMac = line.trim();
					break;

				}

			}

		} catch (IOException e)
		{
			e.printStackTrace();

		}

		return strMac;
	}



	/**
	 * The tethering service is reached through ConnectivityManager's private mService field. A
	 * true result means only that the reflective call returned without throwing, not that
	 * tethering has finished starting or stopping.
	 */
	public boolean isEnable(boolean isStart) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		// ConnectivityManager类
		Class<?> connectivityManagerClz = null;
		try {
			Field field = cm.getClass().getDeclaredField("mService");
			field.setAccessible(true);
			Object connectivityManager = field.get(cm);
			connectivityManagerClz = Class
					.forName(connectivityManager.getClass().getName());
			if (isStart) {
				Method startTethering = connectivityManagerClz.getMethod(
						"startTethering", int.class, ResultReceiver.class,
						boolean.class);
				// Arguments are type 0, no result receiver and true for the boolean flag.
				startTethering.invoke(connectivityManager, 0, null, true);
			} else {
				Method startTethering = connectivityManagerClz.getMethod(
						"stopTethering", int.class);
				startTethering.invoke(connectivityManager, 0);

			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
