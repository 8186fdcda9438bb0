/*
 * Wraps TelephonyManager, Settings.Secure, Build and ConnectivityManager behind methods that
 * return strings. Calls that can be denied catch SecurityException, and null values become "", so
 * callers can concatenate the results without null checks.
 */
package com.mivevel.huoshan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 手机、SIM卡与网络信息。拿不到的值（权限被拒、没有SIM卡）为 ""。
 */
public class DeviceInfo {

	private Context context;
	private TelephonyManager telephonyManager;

	public DeviceInfo(Context context) {
		this.context = context;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** IMEI */
	public String getDeviceId() {
		try {
			return orEmpty(telephonyManager.getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	/** IMSI */
	public String getImsi() {
		try {
			return orEmpty(telephonyManager.getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getAndroidId() {
		return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getModel() {
		return Build.MODEL;
	}

	/**
	 * 网络类型：无网络为 ""（调用处用 != "" 比较，返回的就是字面量 ""），Wi-Fi 为 "1"，移动网络为 "2"。
	 */
	public String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info;
		try {
			info = cm.getActiveNetworkInfo();
		} catch (SecurityException e) {
			return "";
		}
		if (info == null || !info.isConnected()) {
			return "";
		}
		// Any connected type other than Wi-Fi, not only mobile data, reports "2".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "2";
	}

	/**
	 * CPU 架构标志：x86 为 "0"，其他为 "1"。
	 */
	public static String getCpuAbiFlag() {
		// For example, "x86_64" also starts with "x86" and gives "0", while "arm64-v8a" gives "1".
		return Build.CPU_ABI.startsWith("x86") ? "0" : "1";
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
