package com.solsatia.download;

/** Collects what the parts of one download have written. */
interface ProgressReporter {
    /** A part wrote count more bytes (its downLength already counts them). */
    void onProgress(DownloadTask part, int count);

    int getTotalDownloaded();
}
