/*
 * Keeps offer wall settings and task data as entries in named tables through the inherited
 * KeyValueStore helpers. The identity values (uid, userId, appKey, uuid, channel, imsi, imei)
 * share one table. Task JSON is keyed by the ad id as text, reported packages are flagged in their
 * own table, and the report step uses a single key. Getters fall back to an empty string, or 0 for
 * uid, when nothing is stored.
 */
package com.solsatia.util;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WallDataStore extends KeyValueStore
{
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	private static String baseInfoTable = "w_base_info";
	private static String reportInfoTable = "w_report_info";
	private static String taskInfoTable = "w_task_info";
	private static String reportAppsTable = "w_report_apps";

	public static int getUid()
	{
		return getInt("uid", baseInfoTable, 0);
	}

	public static void setUid(int uid)
	{
		setInt("uid", baseInfoTable, uid);
	}

	public static void saveTaskInfo(int taskId, String taskInfo)
	{
		// The ad id becomes the key as a decimal string, so saving again for the same id replaces
		// the earlier JSON.
		setString(taskId+"", taskInfoTable, taskInfo);
	}

	public static void setUserId(String userId)
	{
		setString("userId", baseInfoTable, userId);
	}

	/**
	 * Each entry must be a String array with the package name first, as getAppList builds them.
	 * Only that name is used, and it is flagged as reported with the value 1.
	 */
	public static void saveReportApps(List appList)
	{
		for(Object info:appList){
			String[] infoStr = (String[])info;
			setString(infoStr[0], reportAppsTable, "1");
		}
	}

	public static String getUserId()
	{
		return getString("userId", baseInfoTable, "");
	}

	/**
	 * Returns null both when nothing is stored and when the stored text is not valid JSON, so
	 * callers must check for null.
	 */
	public static JSONObject getTaskInfo(int taskId){
		String strJson = getString(taskId+"", taskInfoTable, "");
		if (strJson.equals("")) {
			return null;
		}
		try {
			return new JSONObject(strJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void setAppKey(String appKey)
	{
		setString("appKey", baseInfoTable, appKey);
	}

	public static String getAppKey(){
		return getString("appKey", baseInfoTable, "");
	}

	public static void removeTaskInfo(int taskId)
	{
		remove(taskId+"", taskInfoTable);
	}

	public static void setUuid(String uuid){
		setString("uuid", baseInfoTable, uuid);
	}

	public static String getUuid(){
		return getString("uuid", baseInfoTable, "");
	}

	public static void setChannel(String channel){
		setString("channel", baseInfoTable, channel);
	}

	public static String getChannel(){
		return getString("channel", baseInfoTable, "");
	}

	public static void setImsi(String imsi){
		setString("imsi", baseInfoTable, imsi);
	}

	public static String getImsi(){
		return getString("imsi", baseInfoTable, "");
	}

	public static void setImei(String imei){
		setString("imei", baseInfoTable, imei);
	}

	public static String getImei(){
		return getString("imei", baseInfoTable, "");
	}

	public static void markAppReported(String packageName)
	{
		setString(packageName, reportAppsTable, "1");
	}

	/**
	 * The key is spelled reportTaskSetp in all three step methods, so they must stay in agreement.
	 */
	public static String getReportTaskStep(){
		return getString("reportTaskSetp", reportInfoTable, "");
	}

	public static boolean isAppReported(String packageName) {
		// Any stored value other than "0" counts as reported; a missing entry falls back to "0"
		// and so reads as not reported.
		return !getString(packageName, reportAppsTable, "0").equals("0");
	}

	public static void clearReportTaskStep()
	{
		remove("reportTaskSetp", reportInfoTable);
	}

	public static void setReportTaskStep(String reportTaskStep)
	{
		setString("reportTaskSetp", reportInfoTable, reportTaskStep);
	}
}
