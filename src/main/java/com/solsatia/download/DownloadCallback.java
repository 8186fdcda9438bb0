package com.solsatia.download;

/**
 * Download states: 0 finished, 1 started, 2 in progress, 3 no longer needed (the app is installed),
 * 4 file already exists, 5 download error, 6 network error, 7 file cannot be written, 8 paused
 * (a part came in short), 9 md5 check failed.
 */
interface DownloadCallback {
    void onStateChanged(DownloadTask task, int downloadSize, int state);
}
