package com.solsatia.download;

import android.os.Environment;

import java.io.File;

/**
 * One download: the ad's apk as a whole, or one ranged part of it (a row of is_download: threadId,
 * startPos..endPos, blockSize bytes of which downLength are in). Parts are clones of the whole.
 */
public class DownloadTask implements Cloneable {
    private String fileId;
    private String name;
    private String adName;
    private String url;
    private String packageName;
    private String md5;
    private String createDate;
    private String version;
    private int adId;
    private int isFree;
    private int fileSize;
    private int threadId;
    private int startPos;
    private int endPos;
    private int blockSize;
    private int downLength;
    private int isComplete;
    private int retryCount;

    /** The file is saved in the public Downloads folder, where the installer can read it. */
    public String getFilePath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, name).getPath();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getFileId() { return fileId; }
    public void setFileId(String fileId) { this.fileId = fileId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAdName() { return adName; }
    public void setAdName(String adName) { this.adName = adName; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    public String getCreateDate() { return createDate; }
    public void setCreateDate(String createDate) { this.createDate = createDate; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public int getAdId() { return adId; }
    public void setAdId(int adId) { this.adId = adId; }
    public int getIsFree() { return isFree; }
    public void setIsFree(int isFree) { this.isFree = isFree; }
    public int getFileSize() { return fileSize; }
    public void setFileSize(int fileSize) { this.fileSize = fileSize; }
    public int getThreadId() { return threadId; }
    public void setThreadId(int threadId) { this.threadId = threadId; }
    public int getStartPos() { return startPos; }
    public void setStartPos(int startPos) { this.startPos = startPos; }
    public int getEndPos() { return endPos; }
    public void setEndPos(int endPos) { this.endPos = endPos; }
    public int getBlockSize() { return blockSize; }
    public void setBlockSize(int blockSize) { this.blockSize = blockSize; }
    public int getDownLength() { return downLength; }
    public void setDownLength(int downLength) { this.downLength = downLength; }
    public int isComplete() { return isComplete; }
    public void setIsComplete(int isComplete) { this.isComplete = isComplete; }
    public int getRetryCount() { return retryCount; }
    public void setRetryCount(int retryCount) { this.retryCount = retryCount; }
}
