/*
 * Turns download state codes reported by the threads into side effects: each call logs, reports to
 * AdStatUtil, and, for every state except 1 and 2, removes the task from
 * DownloadTaskManager.runningTasks by its ad id. Whatever the state, a Message carrying the task
 * in obj is then sent to the owner's handler. States that set no msg.what, and unknown codes, send
 * what 0. All events share the owner's context and handler.
 */
package com.solsatia.download;

import android.os.Message;

import com.solsatia.util.AdStatUtil;
import com.solsatia.util.AndroidUtil;
import com.solsatia.util.OfferLog;

import java.text.NumberFormat;

class DownloadEventHandler implements DownloadCallback {
    final DownloadTaskManager owner;

    DownloadEventHandler(DownloadTaskManager downloadManager) {
        owner = downloadManager;
    }

    @Override
    public void onStateChanged(DownloadTask task, int downloadSize, int state) {
        // 处理下载状态改变
        Message msg = new Message();
        msg.obj = task;
        switch (state) {
        case 1: // started
            OfferLog.logDebug("DownloaderHelper", "开始下载 name="
                    + task.getName() + " fileSize=" + task.getFileSize()
                    + "#downloadSize=" + downloadSize);
            AdStatUtil.reportStart(this.owner.context, task);
            msg.what = 2;
            break;
        case 2: // in progress
            NumberFormat formatter = NumberFormat.getInstance();
            formatter.setMaximumFractionDigits(0);
            // The percentage is downloadSize divided by the file size, times 100, shown without
            // decimals: 512000 of 2048000 bytes gives 25.0, formatted as "25".
            String percent = formatter.format((float) downloadSize
                    / task.getFileSize() * 100.0F);
            OfferLog.logDebug("DownloaderHelper", "正在下载 name="
                    + task.getName() + " fileSize=" + task.getFileSize()
                    + "#downloadSize=" + downloadSize + "#正在下载，已完成" + percent
                    + "%");
            AdStatUtil.reportProgress(this.owner.context, task, "正在下载，已完成"
                    + percent + "%");
            break;
        case 0: // finished
            OfferLog.logDebug("DownloaderHelper", "下载完成 name="
                    + task.getName() + " fileSize=" + task.getFileSize()
                    + "#downloadSize=" + downloadSize);
            AndroidUtil.installApk(this.owner.context, task.getFilePath());
            AdStatUtil.reportFinish(this.owner.context, task);
            msg.what = 3;
            // Removing the entry by ad id lets the same ad be started again later.
            DownloadTaskManager.runningTasks.remove(task.getAdId());
            break;
        case 3:
            DownloadTaskManager.runningTasks.remove(task.getAdId());
            break;
        case 6: // network error
            OfferLog.logDebug("DownloaderHelper", "网络错误 name="
                    + task.getName() + " fileSize=" + task.getFileSize()
                    + "#downloadSize=" + downloadSize + "#code=" + state);
            AdStatUtil.reportError(this.owner.context, task, "网络异常，下载暂停");
            DownloadTaskManager.runningTasks.remove(task.getAdId());
            break;
        case 5: // download error
            OfferLog.logDebug("DownloaderHelper", "下载错误 name="
                    + task.getName() + " fileSize=" + task.getFileSize()
                    + "#downloadSize=" + downloadSize + "#code=" + state);
            AdStatUtil.reportError(this.owner.context, task, "文件下载错误");
            DownloadTaskManager.runningTasks.remove(task.getAdId());
            break;
        // A file that already exists is treated like a finished download: it is reported as
        // finished and handed to the installer without being fetched.
        case 4: // file already exists
            OfferLog.logDebug("DownloaderHelper", "文件已经存在 name="
                    + task.getName() + " fileSize=" + task.getFileSize()
                    + "#downloadSize=" + downloadSize);
            AdStatUtil.reportFinish(this.owner.context, task);
            AndroidUtil.installApk(this.owner.context, task.getFilePath());
            DownloadTaskManager.runningTasks.remove(task.getAdId());
            break;
        case 8: // paused, restarted while the retry count allows it
            AdStatUtil.reportPaused(this.owner.context, task.getAdId());
            DownloadTaskManager.runningTasks.remove(task.getAdId());
            // The download restarts only while the stored count is 3 or less. startDownload is
            // called before the count is raised, so it sees the old value. Once the count passes 3
            // the task stays removed and is not restarted.
            int i = task.getRetryCount();
            if (i <= 3) {
                this.owner.startDownload(task);
                i++;
                task.setRetryCount(i);
            }
            break;
        case 7:
            AdStatUtil.reportError(this.owner.context, task, "文件下载错误");
            msg.what = 6;
            DownloadTaskManager.runningTasks.remove(task.getAdId());
            break;
        case 9:
            AdStatUtil.reportError(this.owner.context, task, "文件下载错误");
            msg.what = 7;
            DownloadTaskManager.runningTasks.remove(task.getAdId());
            break;
        }
        // Sent for every state, including codes no case handles.
        this.owner.handler.sendMessage(msg);
    }
}
