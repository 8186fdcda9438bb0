/*
 * Polls every half second how long a target package has been in use. Once that time passes the
 * required duration, it reports the step as finished through ApiClient and notifies handlers. On
 * API 21 and later the time comes from AndroidUtil.getAppUseTime; earlier versions add 500 ms for
 * each poll during which the app is in the foreground. While usage stalls it posts a single
 * warning (message 3) until progress resumes. The thread removes its key from TaskStarter.tasks on
 * completion or on timeout.
 */
package com.solsatia.util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solsatia.api.ApiClient;

class TaskThread extends Thread {
	TaskThread(final TaskStarter taskStarter, final long duration, final String taskKey, final Context context,
			final int adId, final int step, final String adName, final Handler handler,
			final String packageName) {
		this.taskStarter = taskStarter;
		this.durationSeconds = duration;
		this.taskKey = taskKey;
		this.context = context;
		this.adId = adId;
		this.step = step;
		this.adName = adName;
		this.handler = handler;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		
		final long duration = this.durationSeconds * 1000L;
		// Timeout is twice the duration in ms, counted in loop passes rather than wall time. For
		// 60 seconds it ends once elapsedTime exceeds 120000, which takes 241 passes and longer in
		// real time when a pass blocks.
		final long taskTimeout = this.durationSeconds * 2000L;
		boolean isCompleted = false;
      	long currentTime = 0L;
		long elapsedTime = 0L;
		// set once the "keep using" warning has been sent, cleared when usage progresses again
		boolean hasWarned = false;

		while (!isCompleted) {
			if(elapsedTime>taskTimeout){
				OfferLog.logDebug("AdTaskUtil", "任务已超时! timeout="+taskTimeout);
				TaskStarter.tasks.remove(this.taskKey);
				break;
			}
			
			// The comparison is strictly greater, so a reading exactly equal to duration waits for
			// another pass.
			if(currentTime > duration) {
              OfferLog.logDebug("AdTaskUtil", "任务已经完成");
				// Without network, code 2 goes to the starter's handler, which relaunches this app
				// on Xiaomi devices. The thread then waits 3 s and reports anyway.
				if (!AndroidUtil.isNetworkAvailable(this.context)) {
					this.taskStarter.handler.sendEmptyMessage(2);
					try {
						Thread.sleep(3000L);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				// Only result code 0 counts as success. On failure the loop still ends and the key
				// is removed, with no retry from this thread.
				int resCode = ApiClient.reportTaskStep(this.taskStarter.handler, this.adId, this.step, 2);
				if (resCode == 0) {
					{
						final Bundle bundle = new Bundle();
						bundle.putInt("adId", this.adId);
						bundle.putInt("setp", this.step);
						bundle.putString("adName", this.adName);
						final Message msg = new Message();
						msg.setData(bundle);
						msg.what = 0;
						this.taskStarter.handler.sendMessage(msg);
					}
					{
						// This is the caller-supplied handler, which may be null; it gets code 3
						// only after a successful report.
						if (handler != null)
							handler.sendEmptyMessage(3);
					}
					WallDataStore.removeTaskInfo(this.adId);
					WallDataStore.clearReportTaskStep();
				}else{
					OfferLog.logDebug("AdTaskUtil", "上报完成任务失败 resCode="+resCode);
				}
				// Removal happens on both the success and failure paths, so the key is freed
				// either way.
				TaskStarter.tasks.remove(this.taskKey);
				isCompleted = true;
			}else{
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// This usage check also runs on the pass that completes the task; the loop exits only
			// at the next condition test.
			boolean needWarn = false;
			if (Build.VERSION.SDK_INT >= 21) {
				long usageTime = AndroidUtil.getAppUseTime(this.context, this.packageName);
				OfferLog.logDebug("AdTaskUtil", this.packageName + "已经完成体验时长=" + (currentTime / 1000L) + "#剩余:" + (duration / 1000L)
						+ "#time=" + usageTime);
				// Warns when the reading is positive, has not changed since the last one, and is
				// still under the target. Any other reading resets hasWarned.
				if ((usageTime > 0L && currentTime == usageTime)
						&& (usageTime < duration)) {
					needWarn = true;
                }else{
                	needWarn = false;
                	hasWarned = false;
                }
				// A zero reading keeps the previous currentTime, so an empty query never moves
				// progress backwards.
				if (usageTime > 0L) {
					currentTime = usageTime;
                }
			} else if (AndroidUtil.isAppInForeground(this.context, this.packageName)) {
				// While the package is in the foreground, each poll counts 500 ms. When it is not,
				// needWarn is set but hasWarned is kept, so the warning is not repeated.
				currentTime += 500;
				OfferLog.logDebug("AdTaskUtil", "已经完成体验时长=" + (currentTime / 1000L) + "#剩余:" + (duration / 1000L));
                needWarn=false;
                hasWarned=false;
			} else {
				needWarn = true;
			}
			
			if (needWarn && !hasWarned) {
                {
                    final Bundle bundle = new Bundle();
                    bundle.putInt("adId", this.adId);
                    bundle.putInt("setp", this.step);
                    bundle.putString("adName", this.adName);
                    final Message msg2 = new Message();
                    msg2.setData(bundle);
                    msg2.what = 3;
                    // arg1 carries the required seconds, which TaskHandler shows as whole minutes.
                    msg2.arg1 = (int) this.durationSeconds;
                    this.taskStarter.handler.sendMessage(msg2);
                }
                hasWarned = true;
            }
			
			// elapsedTime grows on every pass regardless of progress, so a task that never reaches
			// the duration ends at the timeout.
			elapsedTime += 500L;
		}
	}

	final TaskStarter taskStarter;

	  /**
	   * Required usage in seconds; run converts it to milliseconds.
	   */
	  private final long durationSeconds;
	  private final String taskKey;
	  private final Context context;
	  private final int adId;
	  private final int step;
	  private final String adName;
	  private final Handler handler;
	  private final String packageName;
 }
