/*
 * A TimerTask that, on each run, counts one more tick toward the current ad's watch time while the
 * ad's package is in the foreground. It gets the ad's package name, required time and id from the
 * "AdInfo" preferences. The count lives in "zy_AdsIdTime" under two keys per ad: the id holds the
 * running count, and "Above_Time"+id holds the previous tick's count. When the count reaches
 * AdTime, run calls uploadAdTime, which posts the completion and blocks until the reply arrives. A
 * 200 reply zeroes both keys and sets AdTime to "0", so counting stops, and then shows a
 * notification. The editors uploadAdTime uses are created inside run, so it must only be reached
 * through run.
 */
package com.mivevel.huoshan.lock;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.callback.HttpRequester;
import com.mivevel.huoshan.http.HttpPostClient;
import com.mivevel.huoshan.http.JsonUtils;
import com.mivevel.huoshan.util.DeviceInfo;
import com.solsatia.util.Md5Util;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

public class AdTimeTask extends TimerTask {

	private Context context;
	private SharedPreferences adPrefs;
	private SharedPreferences adsIdTimePrefs;
	private SharedPreferences userPrefs = null;
	private SharedPreferences savedAdPrefs;
	private SharedPreferences lockPrefs;
	private ActivityManager activityManager;
	
	private SharedPreferences.Editor adPrefsEditor;
	private SharedPreferences.Editor adTimeEditor;
	
	/**
	 * Counts upload attempts since the last 200 reply or the last forced reset; it persists across
	 * runs because the same task instance is reused.
	 */
	private int requestCount;
	private DeviceInfo deviceInfo;
	private HttpRequester apiClient = new HttpPostClient();
	private String responseBody;
	
	/**
	 * Handler() binds to the Looper of the thread that constructs this task, so the task must be
	 * built on a thread that has one, such as the main thread.
	 */
	private Handler handler = new Handler();
	
	private Notification notification;
	private NotificationManager notificationManager;

	public AdTimeTask(Context ctx) {
		this.context = ctx;
		this.activityManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		lockPrefs = context.getSharedPreferences("Lock_Set", Context.MODE_PRIVATE);
		deviceInfo = new DeviceInfo(context);
	}

	@Override
	public void run() {
		adPrefs = context.getSharedPreferences("AdInfo",
				Context.MODE_PRIVATE);

		adsIdTimePrefs = context.getSharedPreferences("zy_AdsIdTime",
				Context.MODE_PRIVATE);
		userPrefs = context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		savedAdPrefs = context.getSharedPreferences("SaveAd5",
				Context.MODE_PRIVATE);
		adPrefsEditor = adPrefs.edit();
		adTimeEditor = adsIdTimePrefs.edit();
		
		String topPackageName;
		// Above API 19 the foreground app is found by scanning running processes; on older
		// versions the top task's activity package is read instead.
		if(Build.VERSION.SDK_INT > 19){
			topPackageName=getForegroundProcessName(context);
		}else{
			topPackageName=getTopPackageName(context);
		}
		
		System.out.println(topPackageName);
		
		String adsPackageName = adPrefs.getString("PackName", "");
		String adsShortMessage = adPrefs.getString("short_message", "");
		System.out.println(adsShortMessage);
		String adsTime = adPrefs.getString("AdTime", "");
		String adsId = adPrefs.getString("AdsId","");
		
		// The two keys normally differ by at most one; a larger gap means they are out of step,
		// and both are zeroed so counting restarts from 0.
		int watchTime = adsIdTimePrefs.getInt(adsId, 0);
		int presentTime = adsIdTimePrefs.getInt("Above_Time" + adsId, 0);
		if(watchTime-presentTime > 1){
			adTimeEditor.putInt( adsId, 0);
			adTimeEditor.putInt( "Above_Time" + adsId, 0);
			adTimeEditor.commit();
		}else{
			// Counting needs AdTime to be neither "0" nor empty, the foreground name to equal
			// PackName, and short_message to be empty; a null foreground name never counts.
			if (!adsTime.equals("0") && !adsTime.equals("")
					&& topPackageName != null
					&& topPackageName.equals(adsPackageName)
					&& adsShortMessage.equals("")) {
				// Example: with AdTime "30", the count reaches 30 after 30 counting ticks, and on
				// the next matching tick the upload fires. It fires again on every later tick
				// until a 200 reply sets AdTime to "0".
				if (watchTime >= Integer.valueOf(adsTime)) {
					userPrefs.edit().putBoolean("Time", true).commit();
					savedAdPrefs.edit().putString("adsid", adsId).commit();
					uploadAdTime(adsId);
				} else {
					// Above_Time takes the old count and the id key takes count+1, committed
					// together, which keeps the gap at exactly one.
					adTimeEditor.putInt( "Above_Time" + adsId, watchTime);
					userPrefs.edit().putBoolean("Time", false).commit();
					Log.i("已累计", (watchTime + 1) + "秒");
					adTimeEditor.putInt( adsId,(watchTime + 1));
					adTimeEditor.commit();
				}
			}
		}
		
	}
	//5.0以下
	public String getTopPackageName(Context mContext) {
		ActivityManager mActivityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> mRunningTaskInfos = mActivityManager
				.getRunningTasks(1);
		// Takes the first entry of the list of at most one running task and returns the package of
		// its top activity.
		return mRunningTaskInfos.get(0).topActivity.getPackageName();
	}
	 //5.0及以上
    public String getForegroundProcessName(Context mContext){
    	// processState is read by reflection; if the lookup fails, field stays null and the getInt
    	// call below throws and is caught.
    	Field field = null;
		try {
			field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
		} catch (Exception e) {
			e.printStackTrace();
		}

		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		ActivityManager.RunningAppProcessInfo currentInfo = null;

		// Picks the first process that has IMPORTANCE_FOREGROUND and whose processState reads 2. A
		// process whose state can't be read is skipped.
		for (int i = 0; i < processes.size(); i++) {
			ActivityManager.RunningAppProcessInfo app = processes.get(i);
			if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				Integer state = null;
				try {
					state = field.getInt(app);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (state != null && state == 2) {
					currentInfo = app;
					break;
				}
			}
		}
		// Returns the process name, not a package name, or null when nothing matched.
		String currentApp = null;
		if (currentInfo != null) {
			currentApp = currentInfo.processName;
			return currentApp;
		}else{
			return currentApp;
		}
    }
	
	/**
	 * 上传时长行为完成
	 * @param adsId
	 */
	public void uploadAdTime(final String adsId){
		this.requestCount ++;
		
		final JSONObject param = JsonUtils.toJsonObject(new String[] {"AdsId", "AdsType"}, new String[] {adsId, "1"});
		String[] keys ={"FUNC", "Token","PARAM","Verify"};
		// Verify is the MD5 of device id, IMSI and Android id concatenated, the same signature the
		// share activity builds.
		String deviceSign = Md5Util.md5(deviceInfo.getDeviceId() + deviceInfo.getImsi() + deviceInfo.getAndroidId()); 
		final String request = JsonUtils.toLogJson(keys, new Object[] { "201003",userPrefs.getString("Token", ""),param,deviceSign });
		try {
			responseBody=apiClient.post("MSG", request);
			JSONObject response = new JSONObject(responseBody);
			String code = response.getString("Code");
			
			if(code.equals("200")){
				this.requestCount = 0;
				adTimeEditor.putInt( adsId, 0);
				adTimeEditor.putInt( "Above_Time" + adsId, 0);
				// Setting AdTime to "0" makes the check in run skip this ad from now on.
				adPrefsEditor.putString("AdTime", "0");
				showCompletionNotification();
				adTimeEditor.commit();
				adPrefsEditor.commit();
				handler.sendEmptyMessage(0);
			}else{
				// Example: after 7 failed replies with the count at 30, only Above_Time is zeroed.
				// On the next run 30-0 > 1, so both keys reset and the ad must be watched again
				// from 0.
				if(!code.equals("200") && this.requestCount >= 7){
					this.requestCount = 0;
					adTimeEditor.putInt( "Above_Time" + adsId, 0);
					adTimeEditor.commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showCompletionNotification(){
		// Notifications are on unless LockPush has been stored as false.
		if(lockPrefs.getBoolean("LockPush",true))
		{
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE); // 获取系统服务来初始化对象
			notification = new Notification.Builder(context)
			.setSmallIcon(R.drawable.splash_logo)
			.setTicker("任务已完成")
			.setDefaults(Notification.DEFAULT_SOUND)// 设置声音
			.setAutoCancel(true)// 点击后自动清除
			.setContentTitle("您的" + adPrefs.getString("Title", "") + "任务完成")
			.setContentText("已获得" + adPrefs.getString("Price", "")
					+ "元奖励").build();
			// The fixed id 2 makes each new completion notice replace the previous one.
			notificationManager.notify(2, notification); // 参数1用于区分通知
		}
	}
}
