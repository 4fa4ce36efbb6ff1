package app.download

import app.dispatch.coroutine.launch
import app.dispatch.log.Logger
import app.net.http.download.DownloadQueue
import app.net.http.download.DownloadRequest
import app.net.http.download.callback.DownloadListener
import java.io.File
import o.a.c1

object DownloadManager {
    private val pendingUrls = HashSet<String>()

    private val tag = DownloadManager::class.java.simpleName

    fun download(url: String, filePath: String, retry: Int, callback: DownloadListener?) {
        download(url, filePath, "", retry, callback)
    }

    fun download(url: String, filePath: String, extra: String?, retry: Int, callback: DownloadListener?) {
        val size = pendingUrls.size
        val addResult = pendingUrls.add(url)
        Logger.logd(tag, "downloadFile $url $filePath $size $addResult")
        if (pendingUrls.size > size) {
            Logger.logd(tag, "begin download url $url")
            val request = DownloadRequest(url, filePath, extra, DownloadCallback(retry, filePath, callback, url))
            DownloadQueue.getInstance().enqueue(request)
        }
    }

    class DownloadCallback(
        private val retry: Int,
        private val filePath: String,
        private val callback: DownloadListener?,
        private val url: String
    ) : DownloadListener() {
        override fun onFailure(request: DownloadRequest, i: Int, errmsg: String, cacheFile: File) {
            super.onFailure(request, i, errmsg, cacheFile)
            pendingUrls.remove(request.url)
            val retry = this.retry + 1
            Logger.logi(tag, "onFailure: $filePath, ${request}.url, retry ${this.retry}")
            // Retry until five attempts have been made, then report the failure
            if (retry < 5) {
                c1.c().launch {
                    download(url, filePath, retry, callback)
                }
            } else {
                callback?.onFailure(request, i, errmsg, cacheFile)
            }
        }

        override fun onSuccess(request: DownloadRequest, file: File) {
            super.onSuccess(request, file)
            pendingUrls.remove(request.url)
            Logger.logi(tag, "onSuccess $filePath; ${request.url}")
            callback?.onSuccess(request, file)
        }

        override fun onProgress(request: DownloadRequest, downloaded: Long, total: Long, cacheFile: File) {
            callback?.onProgress(request, downloaded, total, cacheFile)
        }
    }
}
