/*
 * Persists download bookkeeping in a local SQLite database with two tables: is_download keeps one
 * row per thread of an unfinished download, and finish_download keeps one row per completed file.
 * Callers get the shared helper through getInstance. They insert segment rows when a download
 * starts, update each segment's progress as it runs, read the rows back by ad_id to resume, and
 * record the file in finish_download once it is done. Every method is synchronized on the helper
 * and opens the database, runs one statement or query, then closes it, so calls never overlap on
 * this instance.
 */
package com.solsatia.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsatia.util.OfferLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadDatabase extends SQLiteOpenHelper {

    /**
     * Sets the database file name and schema version 1; SQLiteOpenHelper calls onCreate when the
     * file is first created and calls onUpgrade only when this number is raised.
     */
    public DownloadDatabase(Context context) {
        super(context, "jwall_download.db", null, 1);
    }

    private static DownloadDatabase instance;

    /**
     * Creates one helper lazily for the whole process. The context from the first caller is the
     * one kept, and contexts passed on later calls are ignored. The static synchronized lock stops
     * two threads from both seeing null and building two helpers.
     */
    public synchronized static DownloadDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each row is one thread's share of a download: start_pos to end_pos is its byte range,
        // block_size is its length, down_length is the bytes already written, and ad_id ties
        // together the rows of one download. IF NOT EXISTS keeps a repeated call from failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS is_download (id integer primary key autoincrement,file_id varchar(50),file_name varchar(50), url varchar(300),thread_id INTEGER,block_size INTEGER,package_name varchar(300),down_length INTEGER,start_pos INTEGER,end_pos INTEGER,file_size INTEGER,is_complete INTEGER,md5 varchar(32),create_date datetime,ad_id INTEGER,is_free INTEGER)");
        // A finished download keeps only file-level data plus a version string, with no per-thread
        // ranges.
        db.execSQL("CREATE TABLE IF NOT EXISTS finish_download (id integer primary key autoincrement,file_id varchar(50),file_name varchar(50), url varchar(300),package_name varchar(300),file_size INTEGER,md5 varchar(32),create_date datetime,ad_id INTEGER,is_free INTEGER,version varchar(50) )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs, so raising the version number leaves both tables and their existing rows
        // exactly as they are.
        OfferLog.logDebug("FileDBHelper", "Upgrading database from version "
                + oldVersion + " to " + newVersion);
    }

    /**
     * 查询已经下载完成的下载
     */
    public synchronized DownloadTask getFinishedTaskByPackage(String packageName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from finish_download where package_name=?",
                new String[] { packageName });
        DownloadTask downloadInfo = null;
        // Only the first matching row is read. Other finished rows with the same package name are
        // ignored, and if no row matches the method returns null.
        if (cursor.moveToNext()) {
            downloadInfo = new DownloadTask();
            // Columns are looked up by name rather than by position, so these reads do not depend
            // on the column order in the CREATE statement.
            String file_id = cursor.getString(cursor.getColumnIndex("file_id"));
            String file_name = cursor.getString(cursor
                    .getColumnIndex("file_name"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String package_name = cursor.getString(cursor
                    .getColumnIndex("package_name"));
            int file_size = cursor.getInt(cursor.getColumnIndex("file_size"));
            String md5 = cursor.getString(cursor.getColumnIndex("md5"));
            int ad_id = cursor.getInt(cursor.getColumnIndex("ad_id"));
            int is_free = cursor.getInt(cursor.getColumnIndex("is_free"));
            String version = cursor.getString(cursor.getColumnIndex("version"));
            downloadInfo.setFileId(file_id);
            downloadInfo.setName(file_name);
            downloadInfo.setUrl(url);
            downloadInfo.setPackageName(package_name);
            downloadInfo.setFileId(file_id);
            downloadInfo.setMd5(md5);
            downloadInfo.setFileSize(file_size);
            downloadInfo.setAdId(ad_id);
            downloadInfo.setIsFree(is_free);
            downloadInfo.setVersion(version);
        }
        // The cursor and the database are both closed before returning, so the task handed back
        // holds plain values and no open cursor.
        cursor.close();
        db.close();
        return downloadInfo;
    }

    /**
     * 查询未完成的下载
     */
    public synchronized Map getDownloadingTasks() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from is_download", null);
        // Maps each ad_id, boxed as an Integer, to the list of that download's segment rows. An
        // empty table yields an empty map, never null.
        Map adIds = new HashMap();
        while (cursor.moveToNext()) {
            DownloadTask downloadInfo = new DownloadTask();
            String file_id = cursor.getString(cursor.getColumnIndex("file_id"));
            String file_name = cursor.getString(cursor
                    .getColumnIndex("file_name"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            int thread_id = cursor.getInt(cursor.getColumnIndex("thread_id"));
            String package_name = cursor.getString(cursor
                    .getColumnIndex("package_name"));
            int file_size = cursor.getInt(cursor.getColumnIndex("file_size"));
            int start_pos = cursor.getInt(cursor.getColumnIndex("start_pos"));
            int end_pos = cursor.getInt(cursor.getColumnIndex("end_pos"));
            int down_length = cursor
                    .getInt(cursor.getColumnIndex("down_length"));
            String md5 = cursor.getString(cursor.getColumnIndex("md5"));
            int is_complete = cursor.getInt(cursor.getColumnIndex("is_complete"));
            int block_size = cursor.getInt(cursor.getColumnIndex("block_size"));
            int ad_id = cursor.getInt(cursor.getColumnIndex("ad_id"));
            int is_free = cursor.getInt(cursor.getColumnIndex("is_free"));
            downloadInfo.setFileId(file_id);
            downloadInfo.setName(file_name);
            downloadInfo.setUrl(url);
            downloadInfo.setThreadId(thread_id);
            downloadInfo.setPackageName(package_name);
            downloadInfo.setFileId(file_id);
            downloadInfo.setStartPos(start_pos);
            downloadInfo.setEndPos(end_pos);
            downloadInfo.setDownLength(down_length);
            downloadInfo.setMd5(md5);
            downloadInfo.setIsComplete(is_complete);
            downloadInfo.setFileSize(file_size);
            downloadInfo.setBlockSize(block_size);
            downloadInfo.setAdId(ad_id);
            downloadInfo.setIsFree(is_free);

            // Groups rows by ad_id. For example, rows (ad 7, thread 0), (ad 7, thread 1) and (ad
            // 9, thread 0) give {7: [t0, t1], 9: [t0]}, with each list in cursor order.
            if (adIds.containsKey(ad_id)) {
                List subList = (List) adIds.get(ad_id);
                subList.add(downloadInfo);
            } else {
                List subList = new ArrayList();
                subList.add(downloadInfo);
                adIds.put(ad_id, subList);
            }
        }
        cursor.close();
        db.close();
        return adIds;
    }

    /**
     * 删除未完成的下载记录
     */
    public synchronized void deleteDownloadingByAdId(int adId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every segment row of the download in one statement; an unknown ad_id deletes
        // nothing.
        db.execSQL("delete from is_download where ad_id=?",
                new Object[] { adId });
        db.close();
    }

    /**
     * 更新未完成的downloadingTask
     */
    public synchronized void updateDownloadProgress(int adId, int threadId,
            int completeSize, int isComplete) {
        SQLiteDatabase db = this.getWritableDatabase();
        // If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // update back.
        db.beginTransaction();
        try {
            // down_length is overwritten, not added to, so completeSize must be the thread's total
            // bytes so far: passing 40960 after 81920 sets the row back to 40960. The row is
            // matched on ad_id plus thread_id, and if no such row exists nothing changes.
            db.execSQL(
                    "update is_download set down_length=?,is_complete=? where ad_id=? and thread_id=?",
                    new Object[] { completeSize, isComplete, adId, threadId });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 插入正在下载的任务
     */
    public synchronized void insertDownloading(DownloadTask task) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Values bind in the order of this INSERT's column list, which differs from the
            // table's own column order, so a new column must go at the same position in both
            // lists. id is omitted so SQLite assigns it.
            db.execSQL(
                    "insert into is_download(file_id,file_name, url,thread_id,package_name,down_length,start_pos,end_pos,file_size,is_complete,md5,create_date,block_size,ad_id,is_free) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { task.getFileId(), task.getName(),
                            task.getUrl(), task.getThreadId(),
                            task.getPackageName(), task.getDownLength(),
                            task.getStartPos(), task.getEndPos(),
                            task.getFileSize(), task.isComplete(),
                            task.getMd5(), task.getCreateDate(),
                            task.getBlockSize(), task.getAdId(),
                            task.getIsFree() });

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 查询未完成的下载
     */
    public synchronized List getDownloadingTasksByAdId(int ad_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The ad id is passed as a string because rawQuery takes only String arguments. Unlike
        // getDownloadingTasks, this returns a flat list, which is empty rather than null when
        // nothing matches.
        Cursor cursor = db.rawQuery("select * from is_download where ad_id=?",
                new String[] { ad_id + "" });
        List resultList = new ArrayList();
        while (cursor.moveToNext()) {
            DownloadTask downloadInfo = new DownloadTask();
            String file_id = cursor.getString(cursor.getColumnIndex("file_id"));
            String file_name = cursor.getString(cursor
                    .getColumnIndex("file_name"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            int thread_id = cursor.getInt(cursor.getColumnIndex("thread_id"));
            String package_name = cursor.getString(cursor
                    .getColumnIndex("package_name"));
            int file_size = cursor.getInt(cursor.getColumnIndex("file_size"));
            int start_pos = cursor.getInt(cursor.getColumnIndex("start_pos"));
            int end_pos = cursor.getInt(cursor.getColumnIndex("end_pos"));
            int down_length = cursor
                    .getInt(cursor.getColumnIndex("down_length"));
            String md5 = cursor.getString(cursor.getColumnIndex("md5"));
            int is_complete = cursor.getInt(cursor.getColumnIndex("is_complete"));
            int block_size = cursor.getInt(cursor.getColumnIndex("block_size"));
            int adId = cursor.getInt(cursor.getColumnIndex("ad_id"));
            int is_free = cursor.getInt(cursor.getColumnIndex("is_free"));
            downloadInfo.setFileId(file_id);
            downloadInfo.setName(file_name);
            downloadInfo.setUrl(url);
            downloadInfo.setThreadId(thread_id);
            downloadInfo.setPackageName(package_name);
            downloadInfo.setFileId(file_id);
            downloadInfo.setStartPos(start_pos);
            downloadInfo.setEndPos(end_pos);
            downloadInfo.setDownLength(down_length);
            downloadInfo.setMd5(md5);
            downloadInfo.setIsComplete(is_complete);
            downloadInfo.setFileSize(file_size);
            downloadInfo.setBlockSize(block_size);
            downloadInfo.setAdId(adId);
            downloadInfo.setIsFree(is_free);
            resultList.add(downloadInfo);
        }
        cursor.close();
        db.close();

        return resultList;
    }

    /**
     * 插入已经完成的任务
     */
    public synchronized void insertFinished(DownloadTask task) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Stores file-level fields and the version only; per-thread ranges and down_length are
            // not carried into this table.
            db.execSQL(
                    "insert into finish_download(file_id,file_name, url,package_name,file_size,md5,create_date,ad_id,is_free,version) values(?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { task.getFileId(), task.getName(),
                            task.getUrl(), task.getPackageName(),
                            task.getFileSize(), task.getMd5(),
                            task.getCreateDate(), task.getAdId(),
                            task.getIsFree(), task.getVersion() });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 删除已经下载完成任务
     */
    public synchronized void deleteFinishedByAdId(int adId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every finished row for the ad, so getFinishedTaskByAdId returns null for it
        // afterwards.
        db.execSQL("delete from finish_download where ad_id=?",
                new Object[] { adId });
        db.close();
    }

    /**
     * 查询已经下载完成的下载
     */
    public synchronized DownloadTask getFinishedTaskByAdId(int adId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from finish_download where ad_id=?",
                new String[] { adId + "" });
        DownloadTask downloadInfo = null;
        // As in the package lookup, only the first matching row is used, and null means there is
        // no finished record for this ad.
        if (cursor.moveToNext()) {
            downloadInfo = new DownloadTask();
            String file_id = cursor.getString(cursor.getColumnIndex("file_id"));
            String file_name = cursor.getString(cursor
                    .getColumnIndex("file_name"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String package_name = cursor.getString(cursor
                    .getColumnIndex("package_name"));
            int file_size = cursor.getInt(cursor.getColumnIndex("file_size"));
            String md5 = cursor.getString(cursor.getColumnIndex("md5"));
            int ad_id = cursor.getInt(cursor.getColumnIndex("ad_id"));
            int is_free = cursor.getInt(cursor.getColumnIndex("is_free"));
            String version = cursor.getString(cursor.getColumnIndex("version"));
            downloadInfo.setFileId(file_id);
            downloadInfo.setName(file_name);
            downloadInfo.setUrl(url);
            downloadInfo.setPackageName(package_name);
            downloadInfo.setFileId(file_id);
            downloadInfo.setMd5(md5);
            downloadInfo.setFileSize(file_size);
            downloadInfo.setAdId(ad_id);
            downloadInfo.setIsFree(is_free);
            downloadInfo.setVersion(version);
        }
        cursor.close();
        db.close();
        return downloadInfo;
    }
}
