package com.android.volley1.download2.listener;

import app.download2.FileDownloadRequest;

import java.io.File;

/**
 * The download listener: start, progress and completion of the transfer come on the network thread,
 * success, pause and error on the main thread.
 */
public abstract class DownloadListener {
    /**
     * Every callback is a no-op, so a subclass overrides only the ones it needs.
     */
    public void onStart(long total) {
    }

    public void onProgress(FileDownloadRequest request, long downloaded, long total, File cacheFile) {
    }

    public void onComplete(long downloaded) {
    }

    public void onSuccess(FileDownloadRequest request, File file) {
    }

    public void onPause() {
    }

    public void onError(FileDownloadRequest request, int errorType, String error, File cacheFile) {
    }
}
