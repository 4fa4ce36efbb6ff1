/*
 * Starts file downloads at most once per URL at a time and retries failures. download enqueues a
 * FileDownloadRequest only when the URL is not already in pendingUrls. DownloadCallback clears the
 * URL on success or error and forwards progress and success to the caller's listener. On error it
 * calls download again with a higher attempt count, and only the final error reaches the caller.
 */
package app.download

import app.dispatch.log.Logger
import app.download2.FileDownloadRequest
import app.download2.RequestManager
import com.android.volley1.download2.listener.DownloadListener
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object DownloadManager {
    /**
     * Holds URLs with a request in flight; a repeat download of a pending URL is dropped, and its
     * callback is never called.
     */
    private val pendingUrls = HashSet<String>()

    private val tag = DownloadManager::class.java.simpleName

    fun download(url: String, filePath: String, retry: Int, callback: DownloadListener?) {
        download(url, filePath, "", retry, callback)
    }

    fun download(url: String, filePath: String, extra: String?, retry: Int, callback: DownloadListener?) {
        val size = pendingUrls.size
        val addResult = pendingUrls.add(url)
        Logger.logd(tag, "downloadFile $url $filePath $size $addResult")
        // The size grows only when add inserted a new URL, so this is the same test as addResult.
        if (pendingUrls.size > size) {
            Logger.logd(tag, "begin download url $url")
            val request = FileDownloadRequest(url, filePath, extra, DownloadCallback(retry, filePath, callback, url, extra))
            RequestManager.getInstance().enqueue(request)
        }
    }

    class DownloadCallback(
        private val retry: Int,
        private val filePath: String,
        private val callback: DownloadListener?,
        private val url: String,
        private val extra: String?
    ) : DownloadListener() {
        override fun onError(request: FileDownloadRequest, errorType: Int, errmsg: String, cacheFile: File) {
            super.onError(request, errorType, errmsg, cacheFile)
            // Removed before retrying, so the nested download call sees the URL as new and
            // enqueues it again.
            pendingUrls.remove(request.url)
            // Starting from retry 0, errors lead to attempts with 1, 2, 3 and 4; the error at 4
            // computes 5, which ends the retries, and is passed to the caller, for five attempts
            // in all.
            val retry = this.retry + 1
            Logger.logi(tag, "onFailure: $filePath, ${request}.url, retry ${this.retry}")
            // Retry until five attempts have been made, then report the failure
            if (retry < 5) {
                CoroutineScope(Dispatchers.Main).launch {
                    download(url, filePath, extra, retry, callback)
                }
            } else {
                callback?.onError(request, errorType, errmsg, cacheFile)
            }
        }

        override fun onSuccess(request: FileDownloadRequest, file: File) {
            super.onSuccess(request, file)
            pendingUrls.remove(request.url)
            Logger.logi(tag, "onSuccess $filePath; ${request.url}")
            callback?.onSuccess(request, file)
        }

        /**
         * Progress is forwarded without calling super, unlike onError and onSuccess.
         */
        override fun onProgress(request: FileDownloadRequest, downloaded: Long, total: Long, cacheFile: File) {
            callback?.onProgress(request, downloaded, total, cacheFile)
        }
    }
}
