package com.solsatia.download;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.solsatia.util.AndroidUtil;
import com.solsatia.util.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Runs one download: splits the file into ranged parts (rows of is_download, or the rows left from
 * an earlier run), runs a DownloadThread per unfinished part, and when all parts are in moves the
 * download to finish_download with the version of the apk. States go to DownloadCallback.
 */
class DownloadWorker extends Thread implements ProgressReporter {
    private static final int THREAD_NUM = 3;

    private final DownloadTaskManager manager;
    private final DownloadTask task;
    private final DownloadDatabase database;
    private int totalDownloaded;

    DownloadWorker(DownloadTaskManager manager, DownloadTask task) {
        this.manager = manager;
        this.task = task;
        this.database = DownloadDatabase.getInstance(manager.context);
    }

    @Override
    public synchronized void onProgress(DownloadTask part, int count) {
        totalDownloaded += count;
        database.updateDownloadProgress(part.getAdId(), part.getThreadId(), part.getDownLength(), 0);
    }

    @Override
    public synchronized int getTotalDownloaded() {
        return totalDownloaded;
    }

    @Override
    public void run() {
        Context context = manager.context;
        DownloadCallback callback = manager.callback;
        File file = new File(task.getFilePath());
        if (AndroidUtil.isPackageInstalled(context, task.getPackageName())) {
            database.deleteDownloadingByAdId(task.getAdId());
            callback.onStateChanged(task, 0, 3);
            return;
        }
        DownloadTask finished = database.getFinishedTaskByAdId(task.getAdId());
        if (finished != null && file.length() == finished.getFileSize()) {
            callback.onStateChanged(task, finished.getFileSize(), 4);
            return;
        }
        if (!AndroidUtil.isNetworkAvailable(context)) {
            callback.onStateChanged(task, 0, 6);
            return;
        }
        List parts = database.getDownloadingTasksByAdId(task.getAdId());
        if (parts.isEmpty()) {
            int fileSize = getRemoteSize(task.getUrl());
            if (fileSize <= 0) {
                callback.onStateChanged(task, 0, 5);
                return;
            }
            task.setFileSize(fileSize);
            try {
                file.getParentFile().mkdirs();
                RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                raf.setLength(fileSize);
                raf.close();
                parts = splitParts();
            } catch (Exception e) {
                e.printStackTrace();
                callback.onStateChanged(task, 0, 7);
                return;
            }
        } else {
            task.setFileSize(((DownloadTask) parts.get(0)).getFileSize());
        }

        List threads = new ArrayList();
        for (Object o : parts) {
            DownloadTask part = (DownloadTask) o;
            totalDownloaded += part.getDownLength();
            if (part.getDownLength() < part.getBlockSize()) {
                threads.add(new DownloadThread(this, part, callback));
            }
        }
        callback.onStateChanged(task, totalDownloaded, 1);
        for (Object o : threads) {
            ((DownloadThread) o).start();
        }
        boolean allFinished = true;
        boolean rangeError = false;
        for (int i = 0; i < threads.size(); i++) {
            DownloadThread thread = (DownloadThread) threads.get(i);
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            allFinished &= thread.isFinished();
            rangeError |= thread.getResponseCode() == 416;
        }
        if (!allFinished) {
            int state = !AndroidUtil.isNetworkAvailable(context) ? 6 : rangeError ? 8 : 5;
            callback.onStateChanged(task, totalDownloaded, state);
            return;
        }
        database.deleteDownloadingByAdId(task.getAdId());
        if (task.getMd5() != null && !task.getMd5().equals("") && !task.getMd5().equalsIgnoreCase(fileMd5(file))) {
            file.delete();
            callback.onStateChanged(task, totalDownloaded, 9);
            return;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        task.setVersion(info == null ? "" : info.versionName);
        task.setCreateDate(now());
        database.deleteFinishedByAdId(task.getAdId());
        database.insertFinished(task);
        callback.onStateChanged(task, totalDownloaded, 0);
    }

    /** Splits the file into THREAD_NUM parts, one row of is_download each. */
    private List splitParts() throws CloneNotSupportedException {
        List parts = new ArrayList();
        int fileSize = task.getFileSize();
        int block = (fileSize + THREAD_NUM - 1) / THREAD_NUM;
        for (int i = 0; i < THREAD_NUM && i * block < fileSize; i++) {
            DownloadTask part = (DownloadTask) task.clone();
            part.setThreadId(i);
            part.setStartPos(i * block);
            part.setEndPos(Math.min(fileSize, (i + 1) * block) - 1);
            part.setBlockSize(part.getEndPos() - part.getStartPos() + 1);
            part.setDownLength(0);
            part.setIsComplete(0);
            part.setCreateDate(now());
            database.insertDownloading(part);
            parts.add(part);
        }
        return parts;
    }

    private static int getRemoteSize(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("HEAD");
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getContentLength() : -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String fileMd5(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return Md5Util.md5(out.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
