/*
 * Static helpers that build announced names and derive an access-point password from an SSID. The
 * SSID layout they parse is the head marker, then three verification-code characters, then a MAC
 * address written as one table character per hex digit. generateApNewPassWord hashes the decoded
 * MAC, the code and the private key through MD5Util. The name builders take two-character suffixes
 * from the local Wi-Fi address, the device's unique ID or a stored MAC.
 */
package com.lannoro.vis.services.apcontrolservice.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.services.apcontrolservice.WifiApManager;
import com.lannoro.vis.utils.EagDevice;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * AP 授权相关的方法和变量
 *
 */
public final class AuthorizeX {

	public static final String AP_SSID_HEAD = "Lannoro"; //AP ssid 头部标志
	/**
	 * Sixteen characters, one per hex digit value from 0 to 15. The digit value picks the
	 * character at that position, and charTransToMac looks the position up again and writes it in
	 * lowercase hex.
	 */
	private static final String AP_SSID_PASSWORD_TAB = "SnyahX5eKwMFtugP";//加密中16进制的密码表

	public static final String DATA_SPLIT_STR = ";;;"; //数据分割符
	public static final int AUTHORIZE_SERVICE_PROT = 31520; //授权服务端口
	public static final String SERVICE_RESULT_STR_ING = "Authorize_Confirmed"; //确认中状态
	public static final String SERVICE_RESULT_STR_SUCCESS = "Authorize_Success"; //授权成功状态
	public static final String SERVICE_RESULT_STR_REFUSE = "Authorize_Refuse"; //授权拒绝状态

	public enum AuthorizeResult {
		RESULT_ID_CONFIRMED,//确认中状态
		RESULT_ID_SUCCESS,	//授权成功
		RESULT_ID_REFUSE	//授权失败
	}

	/**
	 * 从SSID中提取验证码（头部标志后的3位）
	 * @param ssid
	 * @return
	 */
	public static String getEncryptNumberFromSSID(String ssid)
	{
		int index = ssid.indexOf(AP_SSID_HEAD);
		String str = null;
		if(index >= 0)
		{
			index += AP_SSID_HEAD.length();
			// Throws if fewer than three characters follow the head. For example, "Lannoro"
			// followed by "123abc" gives "123".
			str = ssid.substring(index, index+3);
		}
		return str;
	}

	/**
	 * 从SSID中解析出mac地址
	 * @param ssid
	 * @return
	 */
	private static String getMACFromSSID(String ssid)
	{
		int index = ssid.indexOf(AP_SSID_HEAD);
		String str = null;
		if(index >= 0)
		{
			index += AP_SSID_HEAD.length();
			// Everything after the three code characters is decoded. Characters not in the table
			// give index -1 and are dropped.
			str = charTransToMac(ssid.substring(index + 3));
		}
		return str;
	}

	/**
	 * 生成AP的密码公式 md5( mac + 验证码 + privateKey )
	 * @param ssid AP 的 SSID
	 * @return
	 */
	public static String generateApNewPassWord(String ssid)
	{
		String mac = getMACFromSSID(ssid);
		// With no head in the SSID, both helpers return null, and StringBuffer appends each as the
		// text "null".
		return MD5Util.md5Encode(new StringBuffer().append(mac).append(getEncryptNumberFromSSID(ssid)).append(getPrivateKey()).toString());
	}
	/**
	 * 生成AP的 SSID 公式
	 * @param mContext
	 * @return
	 */
	public static String generateApSSID(Context mContext)
	{
		String str = WifiApManager.getLocalWifiAddress(mContext);
		if(TextUtils.isEmpty(str))
			str = "Eagvis-" + "No";
		else
		{
			// The address only has to be present. The suffix is the last two characters of the
			// device's unique ID, not of the address.
			if(str.length() > 1)
			{
				String uuid = EagDevice.getUniqueID(EagvisApplication.getInstance());
				str = "Eagvis-"+uuid.substring(uuid.length()-2);
			}
			else
				str = "Eagvis-";
		}
		return str;
	}

	/**
	 * 直连名称公式
	 * @param mContext
	 * @return
	 */
	public static String generateDirectName(Context mContext)
	{
		String str = WifiApManager.getLocalWifiAddress(mContext);
		if(TextUtils.isEmpty(str))
			str = "Eagvis-Dir-" + "No";
		else
		{
			if(str.length() > 1)
				str = "Eagvis-Dir-"+str.substring(str.length()-2);
			else
				str = "Eagvis-Dir-";
		}
		return str;
	}

	/**
	 * 获取直连名字直连名字公式
	 * @return
	 */
	public static String getLocalSSID()
	{
		SharedPreferences sp = EagvisApplication.getInstance().getSharedPreferences(EagvisApplication.getInstance().getPackageName(), Context.MODE_PRIVATE);
		String macAddress = sp.getString("mac_address", "");
		// Needs a stored value of at least four characters, whose last two become the suffix. A
		// shorter or missing value gives the fixed suffix.
		if(!TextUtils.isEmpty(macAddress)&&macAddress.length()>=4)
			return "Eagvis-Direct-"+ macAddress.substring(macAddress.length()-2,macAddress.length());
		else
			return "Eagvis-Direct-00";//默认值
	}

	private static String macTransToChar(String str)
	{
		String ret = null;
		str = str.replace(":", "");
		int length = str.length();
		char[] chrs = new char[length];
		for(int i = 0; i < length; i++)
			chrs[i] = AP_SSID_PASSWORD_TAB.charAt(Integer.parseInt(""+str.charAt(i), 16));
		ret = new String(chrs);
		return ret;
	}

	private static String charTransToMac(String str)
	{
		int length = str.length();
		StringBuffer stringBuffer = new StringBuffer();
		for(int i = 0; i < length; i++)
		{
			int index = AP_SSID_PASSWORD_TAB.indexOf(str.charAt(i));
			if(index > 0)
				stringBuffer.append(String.format("%x", index));
		}
		return stringBuffer.toString();
	}


	/**
	 * 生成验证码，公式 ( year%1000 + month + day + hour + minute + second )
	 * @return
	 */
	private static String getEncryptNumber()
	{
		Calendar calendar = Calendar.getInstance();
		Date data = new Date(System.currentTimeMillis());
		calendar.setTime(data);
		// Calendar.MONTH counts from 0, so January adds 0 to the sum.
		int number = calendar.get(Calendar.YEAR)%1000
				+ calendar.get(Calendar.MONTH)
				+ calendar.get(Calendar.DAY_OF_MONTH)
				+ calendar.get(Calendar.HOUR_OF_DAY)
				+ calendar.get(Calendar.MINUTE)
				+ calendar.get(Calendar.SECOND);

		// Sums under 100 are padded with leading zeros to three digits.
		return String.format(Locale.getDefault(), "%03d", number);
	}

	/**
	 * 获取私钥
	 * @return
	 */
	public static String getPrivateKey()
	{
		return "YOUR_PRIVATE_KEY";
	}
}
