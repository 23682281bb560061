/*
 * Answers connectivity questions from ConnectivityManager and TelephonyManager through the
 * AppConfig context: whether a network is connected, a numeric or textual network kind, and a
 * one-letter carrier code. getNetworkTypeName checks isNetworkConnected before reading the
 * subtype, and getNetworkType defers its mapping to getNetworkCode.
 */
package cn.callalin.android.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import cn.callalin.android.core.config.AppConfig;

/**
 * 
 * 提供判断当前网络连接状态的一系列静态方法，包括判断是否有网络连接、返回网络类型等。
 * 
 */
public class NetworkUtils {

	/**
	 * While true, isNetworkConnected skips the system query and reports connected.
	 */
	private static boolean networkCheckDisabled = false;

	/**
	 * 
	 * 检查是否有网络，如果没有网络连接，则返回false。
	 * 
	 * @return 有网络则返回true，否则返回false。 中文标签：获取当前网络连接状态
	 */
	public static boolean isNetworkConnected() {
		if (!networkCheckDisabled) {
			ConnectivityManager connectivityManager = (ConnectivityManager) AppConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = null;

			// Any exception from the system call is logged and treated as no active network.
			try {
				activeNetInfo = connectivityManager.getActiveNetworkInfo();
			} catch (Exception e) {
				LogUtils.debug("默认替换", e);
			}

			return activeNetInfo != null && activeNetInfo.isConnected();
		}
		return true;
	}
	
	/**
	 * 
	 * 获取当前网络类型ID。 如果无网络连接，则返回值是-1。
	 * 
	 * @see android.net.ConnectivityManager
	 * 
	 * @return 返回当前网络的类型ID，需要
	 *         {@link android.Manifest.permission.ACCESS_NETWORK_STATE}
	 *         权限
	 */
	public static int getNetworkType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) AppConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		// Only a NullPointerException is caught here and mapped to -1.
		try {
			info = connectivityManager.getActiveNetworkInfo();
		} catch (NullPointerException  e) {
			LogUtils.debug("默认替换", e);
			return -1;
		}
		return getNetworkCode(info);
	}

	/**
	 * 
	 * 获取当前网络连接类型。
	 * 
	 * @return 返回代表网络连接类型的字符串，取值如下：<br>
	 *         g2 -- 2G网络<br>
	 *         g3 -- 3G网络<br>
	 *         wifi -- WIFI网络<br>
	 *         unknown -- 无网络或未连接<br>
	 */
	public static String getNetworkTypeName() {
		if (!isNetworkConnected())
			return "unknown";

		// Re-queries the active network, which can change after the check above, hence the null
		// check below.
		ConnectivityManager c = (ConnectivityManager) AppConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = c.getActiveNetworkInfo();

		if (network != null) {
			if (network.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			} else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Listed 2G subtypes, including UNKNOWN, give g2 and listed 3G ones give g3; any
				// other mobile subtype, such as LTE, also falls through to g2.
				switch (network.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					return "g2";
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return "g3";
				}
				return "g2";

			}
		}

		// Connected types other than wifi and mobile, such as ethernet, end here as unknown.
		return "unknown";
	}

	public static int getNetworkCode(NetworkInfo networkInfo) {
		// -1 for null or disconnected, 0 for mobile, 1 for any other connected type, wifi
		// included.
		return networkInfo == null || !networkInfo.isConnected() ? -1 : (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : 1);
	}

	public static String getNetworkName() {
		TelephonyManager manager = (TelephonyManager) AppConfig.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String operatorName = manager.getNetworkOperatorName(); // 用户的网络运营商
		String netName = "UNKOWN";
		if (operatorName != null) {
			// Locale.ENGLISH keeps upper-casing independent of the device locale; for example
			// "China Mobile" becomes "CHINA MOBILE" and maps to M.
			operatorName = operatorName.toUpperCase(Locale.ENGLISH);
			Map<String, String> txt2cnt = new HashMap<String, String>();
			txt2cnt.put("CHINA MOBILE", "M");
			txt2cnt.put("中国移动", "M");
			txt2cnt.put("CMCC", "M");
			txt2cnt.put("CHINA UNICOM", "C");
			txt2cnt.put("中国联通", "C");
			txt2cnt.put("CHINA TELECOM", "T");
			txt2cnt.put("中国电信", "T");

			netName = txt2cnt.get(operatorName);
			if (netName == null) {
				// When the name is not in the table, the subscriber ID's leading digits choose the
				// code; failing both, the upper-cased operator name itself is returned.
				String imsi = manager.getSubscriberId();
				if (imsi != null) {
					if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
						netName = "M";
					} else if (imsi.startsWith("46001")) {
						netName = "C";
					} else if (imsi.startsWith("46003")) {
						netName = "T";
					}
				}
				if (netName == null) {
					netName = operatorName;
				}
			}
		}
		return netName;
	}
}
