/*
 * Keeps one process-wide list that activities join in onCreate, so exitApp can finish all of them
 * together. The list is cleared afterwards, so a later call does not finish the same activities
 * again.
 */
package com.mivevel.huoshan.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开过的界面，退出应用时逐个关闭（进程留给系统处理）。
 */
public class SysApplication {

	private static SysApplication instance = new SysApplication();

	private List<Activity> activities = new ArrayList<Activity>();

	private SysApplication() {
	}

	public static SysApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exitApp() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
