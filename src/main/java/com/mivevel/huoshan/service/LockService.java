/*
 * Runs the lock screen. Once started, it opens LockActivity on every screen-off while the
 * "LockSet" switch is on. While bound, it also runs AdTimeTask every second, and the timer stops
 * on unbind or destroy.
 */
package com.mivevel.huoshan.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.mivevel.huoshan.lock.AdTimeTask;
import com.mivevel.huoshan.lock2.LockActivity;

import java.util.Timer;

/**
 * 锁屏服务。启动后（锁屏设置、主界面）监听灭屏，锁屏开关 Lock_Set "LockSet" 打开时显示锁屏界面；
 * 绑定时（广告下载页）每秒运行一次 AdTimeTask 统计试用时长，解绑后停止。
 */
public class LockService extends Service {

	private Timer adTimer;
	/**
	 * The guard stops repeated startService calls from registering the receiver twice, and
	 * onDestroy unregisters only if registered.
	 */
	private boolean receiverRegistered;

	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The switch is read on every screen-off, so turning it off takes effect without
			// restarting the service.
			if (getSharedPreferences("Lock_Set", MODE_PRIVATE).getBoolean("LockSet", true)) {
				Intent lock = new Intent(context, LockActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
				lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(lock);
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!receiverRegistered) {
			registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
			receiverRegistered = true;
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A new Timer is created per bind; the first run comes after 1 s and then every 1 s.
		adTimer = new Timer();
		adTimer.schedule(new AdTimeTask(this), 1000, 1000);
		return new Binder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		stopAdTimer();
		// Returning false means onRebind is not used, so the next bind goes through onBind and
		// starts a fresh timer.
		return false;
	}

	@Override
	public void onDestroy() {
		stopAdTimer();
		if (receiverRegistered) {
			unregisterReceiver(screenOffReceiver);
		}
		super.onDestroy();
	}

	private void stopAdTimer() {
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
	}
}
