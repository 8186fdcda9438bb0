/*
 * Downloads one byte range of a task's file over HTTP and writes it into the shared local file at
 * the matching offset, so several threads can each fill their own segment. Data is flushed to disk
 * in batches, added to the task's down length, and reported both to the ProgressReporter and to
 * the callback as state 2. When run ends, the owner reads isFinished and getResponseCode to tell a
 * complete segment from a failed or short one.
 */
package com.solsatia.download;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
    private boolean finished = false;

    private int responseCode;

    private ProgressReporter notifier;

    private DownloadTask task;

    private DownloadCallback callback;

    public DownloadThread(ProgressReporter notifier, DownloadTask task,
            DownloadCallback callback) {
        this.notifier = notifier;
        this.task = task;
        this.callback = callback;
    }

    private void handleResponse(HttpURLConnection http) {
        if (http != null)
            try {
                setResponseCode(http.getResponseCode());
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    public void setResponseCode(int code) {
        this.responseCode = code;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;
        RandomAccessFile raf = null;
        try {
            connection = (HttpURLConnection) new URL(task.getUrl())
                    .openConnection();
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Android");
            connection.setRequestProperty("Accept-Language", "zh-CN");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Connection", "Keep-Alive");
            // Resumes after the bytes already saved. With start 1000000, down length 200000 and
            // end 1999999, the request asks for bytes=1200000-1999999 and the file is written from
            // offset 1200000.
            int startPos = task.getStartPos() + task.getDownLength();
            connection.setRequestProperty("Range", "bytes=" + startPos + "-"
                    + task.getEndPos());
            bos = new ByteArrayOutputStream();
            bis = new BufferedInputStream(connection.getInputStream());
            // Mode rwd creates the file if it is missing and writes each content update
            // synchronously to storage before the down length is advanced.
            raf = new RandomAccessFile(task.getFilePath(), "rwd");
            raf.seek(startPos);
            int count;
            byte[] bbuf = new byte[16384];
            int hasRead = 0;
            while ((count = bis.read(bbuf)) != -1) {
                hasRead += count;
                bos.write(bbuf, 0, count);
                // write to the file only once 80 KB are buffered
                if (hasRead < 5 * 16384) {
                    continue;
                }
                // Here hasRead always equals the buffered size, so the whole batch goes out in one
                // write; five full 16384-byte reads, for example, give 81920 bytes.
                raf.write(bos.toByteArray(), 0, hasRead);
                task.setDownLength(task.getDownLength() + hasRead);
                notifier.onProgress(task, hasRead);
                hasRead = 0;
                bos.reset();
                // state 2: download in progress
                callback.onStateChanged(task, notifier.getTotalDownloaded(), 2);
            }
            // Writes the tail that stayed under the batch size when the stream ended.
            if (hasRead > 0) {
                raf.write(bos.toByteArray(), 0, hasRead);
                task.setDownLength(task.getDownLength() + hasRead);
                notifier.onProgress(task, hasRead);
                bos.reset();
                callback.onStateChanged(task, notifier.getTotalDownloaded(), 2);
            }
            raf.close();
            bis.close();
            bos.close();
            
            // The segment counts as finished only when the bytes saved equal its block size. A
            // short result, such as 600000 of 1000000, records code 416 instead.
            if(task.getDownLength()==task.getBlockSize()){
                finished = true;
            }else{
                // 416: requested range not satisfiable
                setResponseCode(416);
                finished = false;
            }
        } catch (Exception e) {
            // On any exception the thread is marked unfinished and the server's response code is
            // captured. If reading that code also fails, the code keeps its previous value.
            e.printStackTrace();
            finished = false;
            handleResponse(connection);
        } finally {
            // Closes whatever was opened, which covers the exception path.
            try {
                if (bis != null)
                    bis.close();
                if (bos != null)
                    bos.close();
                if (raf != null)
                    raf.close();
                if (connection != null)
                    connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
