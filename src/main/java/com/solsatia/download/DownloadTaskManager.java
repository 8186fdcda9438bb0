package com.solsatia.download;

import android.content.Context;

import com.solsatia.util.OfferLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadTaskManager {
    Context context;

    MessageHandler handler;

    DownloadCallback callback;

    private DownloadDatabase database;

    static Map taskMap = new HashMap();

    static Map runningTasks = new HashMap();

    public DownloadTaskManager(Context context) {
        this.context = context;
        this.callback = new DownloadEventHandler(this);
        database = DownloadDatabase.getInstance(context);
        handler = new MessageHandler(this, this.context.getMainLooper());
    }

    /**
     * 重启未完成的任务
     */
    public int resumeAllTasks() {
        runningTasks.clear();
        // 继续下载未完成的任务
        Map resumeMap = database.getDownloadingTasks();
        Iterator resumeKeys = resumeMap.keySet().iterator();

        while (resumeKeys.hasNext()) {
            String key = resumeKeys.next().toString();
            List subList = (List) resumeMap.get(Integer.parseInt(key));
            try {
                DownloadTask task = (DownloadTask) subList.get(0);
                startDownload((DownloadTask) task.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return resumeMap.size();
    }

    public int startDownload(DownloadTask task) {
        if (runningTasks.containsKey(task.getAdId())) {
            OfferLog.logDebug("DownloaderHelper", "下载任务已经存在 name="
                    + task.getName());
            return 1;
        }
        // at most three downloads run at the same time
        if (runningTasks.size() >= 3) {
            OfferLog.logDebug("DownloaderHelper",
                    "下载任务已经存在 MAX_DOWNLOAD_NUM =3 name=" + task.getName());
            return 2;
        }
        runningTasks.put(task.getAdId(), task);
        DownloadWorker worker = new DownloadWorker(this, task);
        worker.start();
        return 0;
    }
}
