/*
 * Switches the vehicle unit's Wi-Fi hotspot on and off through WifiApManager and supplies the SSID
 * and password it uses. The credentials are cached in a private preferences file. A cached SSID
 * shorter than 11 characters, or a password shorter than 16, is regenerated by AuthorizeX and
 * saved back. enable and disable pass different SSIDs: enable names the hotspot with getLocalSSID,
 * while disable passes the cached SSID from getSSID.
 */
package com.lannoro.vis.services.apcontrolservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.services.apcontrolservice.general.AuthorizeX;
import com.lannoro.vis.utils.EagDevice;
import com.lannoro.vis.utils.EagLog;

/**
 * 车机作为  Ap设备  热点 相关操作管理类
 */

public class ApHandler {
	private static final String TAG = "ApHandler";

	/**
	 * Name of the private preferences file that holds the cached SSID and password under the two
	 * keys below.
	 */
	private static final String APP_AP_LOCAL_SO_NAME = "_APP_AP_LOCAL_SP_";// 本地缓存名称，用于保存 SSid和密码
	private static final String AP_SAVE_KEY_SSID = "_AP_KEY_SSID_LANNORO_";// 热点的SSid缓存
	private static final String AP_SAVE_KEY_PWD = "_AP_KEY_WPD_LANNORO_";// 热点的密码

	private final Context mContext;//上下文
	private WifiApManager wifiApManagerWx;//车机WIFI热点 管理类

	private Context getContext() {
		return mContext;
	}

	//构造函数
	public ApHandler(Context context) {
		mContext = context;
		wifiApManagerWx = new WifiApManager(context);//初始化wifi热点管理类
	}

	/**
	 * WIFI热点 SSID
	 *
	 * @return
	 */
	private String getSSID() {
		String ssid = readLocalSSID();
		// A null or too-short value is replaced: a cached 8-character SSID fails the length-11
		// check, so a fresh one is generated and saved.
		if (ssid ==null || (ssid != null && ssid.length()<11)) {
			ssid = AuthorizeX.generateApSSID(mContext);
			saveLocalSSID(ssid);
		}
		return ssid;
	}


	/**
	 * WIFI热点 PassWord 密码
	 *
	 * @return
	 */
	private String getPassWord() {
		String pws = readLocalPWD();
		// The password is derived from getSSID, so regenerating it can also regenerate and save
		// the SSID first.
		if (pws ==null || (pws != null && pws.length()<16)) {
			pws = AuthorizeX.generateApNewPassWord(getSSID());
			saveLocalPWD(pws);
		}
		return pws;
	}

	// 存储车机制作热点的SSid本地化
	private void saveLocalSSID(String ssid) {
		SharedPreferences sp = mContext.getSharedPreferences(APP_AP_LOCAL_SO_NAME, Context.MODE_PRIVATE);
		// apply updates the in-memory copy at once, so a read right after this in the same process
		// sees the new value before it reaches disk.
		sp.edit().putString(AP_SAVE_KEY_SSID, ssid).apply();
	}

	// 读取车机本地化SSid
	private String readLocalSSID() {
		SharedPreferences sp = mContext.getSharedPreferences(APP_AP_LOCAL_SO_NAME, Context.MODE_PRIVATE);
		return sp.getString(AP_SAVE_KEY_SSID, null);
	}

	/**
	 * 本地保存本app制作的热点密码
	 * 
	 * @param pwd
	 */
	private void saveLocalPWD(String pwd) {
		SharedPreferences sp = mContext.getSharedPreferences(APP_AP_LOCAL_SO_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(AP_SAVE_KEY_PWD, pwd).apply();
	}

	private String readLocalPWD() {
		SharedPreferences sp = mContext.getSharedPreferences(APP_AP_LOCAL_SO_NAME, Context.MODE_PRIVATE);
		return sp.getString(AP_SAVE_KEY_PWD, null);

	}

	// 开启热点Ap，失败时每2秒重试
	public void enable() {
		if (wifiApManagerWx != null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Retries with no attempt limit, sleeping 2 seconds between tries. Each
					// attempt recomputes the name and password, so a MAC saved in the meantime
					// changes the name. An interrupt only cuts the current wait short.
					while (!wifiApManagerWx.setWifiApEnabledNone(true,getLocalSSID(), getPassWord())){
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();

		}
	}

	// 关闭
	public void disable() {
		if (wifiApManagerWx != null){
			// Passes the cached SSID, which may be regenerated and saved by this call.
			wifiApManagerWx.setWifiApEnable(false,getSSID(), getPassWord());
		}
	}

	/**
	 * 热点名称：已保存mac地址时为 "Eagvis-" + 设备唯一标识最后2位，否则为 "Eagvis-00"
	 * @return
	 */
	private String getLocalSSID() {
		// The stored MAC only decides which name is used; the suffix comes from
		// EagDevice.getUniqueID. Example: a saved mac_address of 4 or more characters and a unique
		// ID ending in "7F" give "Eagvis-7F". An empty or shorter value keeps "Eagvis-00".
		String name = "Eagvis-00";
		String id="";
		SharedPreferences sp = EagvisApplication.getInstance().getSharedPreferences(EagvisApplication.getInstance().getPackageName(),Context.MODE_PRIVATE);
		id = sp.getString("mac_address","");
		if(!TextUtils.isEmpty(id) && id.length() >= 4){
			id = EagDevice.getUniqueID(EagvisApplication.getInstance());
			name = "Eagvis-" + id.substring(id.length()-2,id.length());
		}

		EagLog.e(TAG,"getLocalSSID:  "+ id);
		return name;
	}

	/**
	 * 关闭热点并清除掉本地化的密码数据
	 */
	public void disableAuthAccess() {
		disable();
		// Storing an empty password makes the next getPassWord regenerate one, because length 0 is
		// below 16.
		saveLocalPWD("");
	}

	/**
	 * 获取系统当前使用的热点SSID
	 * @return
	 */
	public String getSystemUseSSID() {
		if (wifiApManagerWx != null) {
			return wifiApManagerWx.getWifiApSSID();
		}
		return "";
	}

	public String getSystemUsePassWord() {
		if (wifiApManagerWx != null) {
			return wifiApManagerWx.getWifiApPassWord();
		}
		return "";
	}

	// 热点当前是否已经开启 是否开启热点
	public boolean getApState() {
		// True only for WIFI_AP_STATE_ENABLED; every other state that is reported counts as off.
		return wifiApManagerWx.getWifiApState() == WifiApManager.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
	}
}
