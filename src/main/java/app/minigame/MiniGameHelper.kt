/*
 * Keeps a mini-game's unpacked package and a shared JS file on local storage, fetching them
 * through DownloadManager when the records in preferences or the files themselves do not match.
 * prepareGame stores a single pending callback and either returns the recorded game directory at
 * once or starts a zip download. GameDownloadCallback then unzips the package, copies the jsb
 * engine into it, records the version and deletes the evicted version's directory. It reports the
 * result through that same pending callback. checkOrUpdateTTJSFile instead suspends until
 * JsUpdateCallback resumes it with the md5 check result. The progress value, the pending callback
 * and the in-progress set are shared mutable state on this object.
 */
package app.minigame

import app.config.FilePathConfig
import app.dispatch.log.Logger
import app.download.DownloadManager
import app.file.util.AppContext
import app.file.util.FileUtils
import app.file.util.Md5Verifier
import app.file.util.ZipUtils
import app.download2.FileDownloadRequest
import com.android.volley1.download2.listener.DownloadListener
import game.bridge.GameScope
import game.bridge.MiniGameBridge
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import java.io.File

/**
 * 游戏本地版本管理和下载工具类
 */
object MiniGameHelper {
    /**
     * Holds "gameId_version" keys of downloads that have started. Every finishing path of
     * GameDownloadCallback (success, unzip failure, copy failure, error) removes its key.
     */
    private val downloadingGames = hashSetOf<String>()

    private fun isAlreadyDownloading(gameId: String, gameVersion: String): Boolean {
        // add returns false when the key is already present, so true means a download is under
        // way. When it returns false, this call has just registered the new download.
        return !downloadingGames.add("${gameId}_$gameVersion")
    }

    /**
     * Returns true when both arguments are blank, or when the saved URL matches and the local file
     * passes isFileValid. Otherwise it downloads the file and returns whether that succeeded.
     */
    suspend fun checkOrUpdateTTJSFile(jsUrl: String, jsMd5: String): Boolean {
        Logger.info("mini_game_helper", "checkOrUpdateTTJSFile")
        if (jsUrl.isNotBlank() || jsMd5.isNotBlank()) {
            if (!isJsFileChanged(jsUrl)) {
                Logger.info("mini_game_helper", "ttJsFile not need to update")
                // Even when the URL is unchanged, the local copy must pass this check, or the
                // method falls through to a new download.
                if (CocosGameHelper.isFileValid(jsMd5, CocosGameHelper.getTtJsDir())) {
                    return true
                }
            }
            // The download lands in the cache directory under a name made by appending jsMd5 to
            // cacheDirStr. On success it is renamed into the tt js directory.
            val dstPath = FilePathConfig.getInstance().cacheDirStr + jsMd5
            // The coroutine stays suspended until JsUpdateCallback calls resume with true or
            // false.
            return suspendCancellableCoroutine { continuation ->
                DownloadManager.download(
                    jsUrl,
                    dstPath,
                    jsMd5,
                    2,
                    JsUpdateCallback(continuation, jsMd5, jsUrl)
                )
            }
        }
        return true
    }

    private fun isJsFileChanged(jsUrl: String): Boolean {
        // Compares against the URL that saveTtJsUrl stored after the last md5-verified install.
        val oldJSUrl = AppContext.getPreferences("tgame_pref").getStringWithDefault("tt_js", "")
        return oldJSUrl != jsUrl
    }

    /**
     * 当前本地缓存的版本信息, 只缓存最新的2个版本
     */
    fun getLocalGameVersions(gameId: String): Set<String> {
        val localInfo = AppContext.getPreferences("tgame_info")
        // The result is a set, so duplicate slot values collapse. An unset slot adds its default
        // value to the set.
        val versionList = hashSetOf<String>()
        val version0 = localInfo.getStringWithDefault(getLocalInfoKey1(gameId), "")
        versionList.add(version0)

        val version1 = localInfo.getStringWithDefault(getLocalInfoKey2(gameId), "")
        versionList.add(version1)
        Logger.info("mini_game_helper", "getTGameLocalInfo, gameId:${gameId}, gameVersion:${versionList}")
        return versionList
    }

    private fun getLocalInfoKey1(gameId: String) = "game_local_info1_$gameId"
    private fun getLocalInfoKey2(gameId: String) = "game_local_info2_$gameId"

    /**
     * Only one callback is held at a time. A later prepareGame overwrites it before an earlier one
     * fires, and invokeCallback clears it, so each stored callback fires at most once.
     */
    private var pendingCallback: ((path: String, errMsg: String) -> Unit)? = null

    /**
     * The last reported value, on a 0 to 100 scale.
     */
    private var progress = 0f

    /**
     * 上报下载进度
     */
    private fun reportProgress(progress: Float) {
        // Reports a reset to 0 or a rise of more than 0.9 points; smaller rises and decreases are
        // dropped. For example, after 10.0 is reported, 10.5 is skipped and 11.0 is sent to the
        // bridge as 0.11.
        if (progress == 0f || progress - this.progress > 0.9) {
            this.progress = progress
            MiniGameBridge.setGameLoadProgress(progress / 100)
        }
    }


    /**
     * 执行回调
     */
    private fun invokeCallback(gameRoot: String, errorMsg: String) {
        pendingCallback?.invoke(gameRoot, errorMsg)
        pendingCallback = null
    }

    /**
     * The result arrives through pendingCallback, synchronously when the game is already local and
     * later from the download callback otherwise.
     */
    fun prepareGame(gameId: String, gameVersion: String, gameUrl: String, gameMd5: String, cb: (gameRoot: String, errorMsg: String) -> Unit) {
        pendingCallback = cb
        val localVersions = getLocalGameVersions(gameId)
        val gameDir = CocosGameHelper.getGameDir(gameId, gameVersion)
        // The version must be recorded in preferences and its directory must also exist. A version
        // recorded without its directory is downloaded again.
        if (localVersions.contains(gameVersion) && FileUtils.isDirectoryPath(gameDir)) {
            Logger.info("mini_game_helper", "game $gameId $gameVersion is already local")
            reportProgress(95f)
            invokeCallback(gameDir, "")
            return
        }
        downloadGame(gameId, gameVersion, gameUrl, gameMd5, cb)
    }

    /**
     * Resumes the suspended checkOrUpdateTTJSFile exactly once, with true or false.
     */
    private class JsUpdateCallback(
        private val continuation: CancellableContinuation<Boolean>,
        private val jsMd5: String,
        private val jsUrl: String
    ) :
        DownloadListener() {
        override fun onSuccess(task: FileDownloadRequest?, destFile: File?) {
            // Verification and renaming run on the work context, not on the download listener's
            // thread.
            GameScope.launch(GameScope.workContext()) {
                if (Md5Verifier.verifyFile(jsMd5, destFile)) {
                    // Recording the URL after the move makes the next isJsFileChanged call see no
                    // change.
                    destFile?.renameTo(File(CocosGameHelper.getTtJsDir()))
                    saveTtJsUrl(jsUrl)
                    Logger.info("mini_game_helper", "ttJsFile update success")
                    continuation.resume(true)
                } else {
                    Logger.info("mini_game_helper", "ttJsFile update fail md5 not correct")
                    // A file that fails md5 is deleted after the caller has been resumed with
                    // false.
                    continuation.resume(false)
                    destFile?.delete()
                }
            }
        }

        override fun onError(task: FileDownloadRequest?, code: Int, error: String?, destFile: File?) {
            Logger.info("mini_game_helper", "ttJsFile update fail")
            destFile?.delete()
            continuation.resume(false)
        }
    }

    fun saveTtJsUrl(url: String) {
        AppContext.getPreferences("tgame_pref").putString("tt_js", url)
    }


    /**
     * Holds the fixed paths and timing for one game download, so the handlers need no lookups.
     */
    private class GameDownloadCallback(
        private val gameId: String,
        private val gameVersion: String,
        private val startTime: Long,
        private val gameUrl: String,
        private val gameDir: String,
        private val zipFilePath: String
    ) : DownloadListener() {
        override fun onProgress(task: FileDownloadRequest?, currentOffset: Long, totalLength: Long, cache: File?) {
            Logger.debug("mini_game_helper", "onProgress curPos:$currentOffset, total:$totalLength")
            // Downloading fills 0 to 90 of the progress bar; for example, 45 of 100 bytes gives
            // 40.5. Unzipping and copying then take it to 95.
            reportProgress(currentOffset * 90f / totalLength)
        }
        override fun onSuccess(task: FileDownloadRequest?, destFile: File?) {
            Logger.info("mini_game_helper", "tgame downloadSuccess gameInfo $gameId, $gameVersion")
            GameScope.launch(GameScope.workContext()) {
                // The event sent to the bridge reports download and unzip times whether or not the
                // unzip succeeded.
                val dataMap = hashMapOf<String, Any>(
                    "download_time" to (System.currentTimeMillis() - startTime),
                    "download_game_id" to gameId,
                    "download_game_url" to gameUrl,
                    "download_game_version" to gameVersion
                )
                val unzipStartTime = System.currentTimeMillis()

                //解压zip 包
                val unzipResult = ZipUtils.unzip(gameDir, zipFilePath)

                dataMap["unzip_time"] = System.currentTimeMillis() - unzipStartTime
                dataMap["unzip_result"] = unzipResult.toString()
                MiniGameBridge.onGameEventNotify(dataMap)

                if (!unzipResult) {
                    removeDownloading(gameId, gameVersion)
                    Logger.error("mini_game_helper", "unzip file $zipFilePath to $gameDir error")
                    invokeCallback("", "unzip error")
                    return@launch
                }
                // The zip is deleted only after a successful unzip.
                destFile?.delete()

                reportProgress(95f)
                // jsb-engine 拷贝到游戏包中
                val result = CocosGameHelper.copyJsbEngineToGame(gameDir)
                // A failed copy removes the unpacked directory; its version was never saved.
                if (!result) {
                    FileUtils.deleteDirectory(File(gameDir))
                    removeDownloading(gameId, gameVersion)
                    Logger.error("mini_game_helper", "copy js engine file to game error")
                    invokeCallback("", "file copy error")
                    return@launch
                }

                // The version is recorded only once the files are complete. If a version was
                // evicted, its directory is deleted.
                val oldVersion = saveGameVersion(gameId, gameVersion)
                if (!oldVersion.isNullOrBlank()) {
                    val removeOldFilePath = CocosGameHelper.getGameDir(gameId, oldVersion)
                    FileUtils.deleteDirectory(File(removeOldFilePath))
                }

                // The key is cleared before the callback runs, so the callback can start the same
                // download again.
                removeDownloading(gameId, gameVersion)
                Logger.info("mini_game_helper", "download success, invoke callback with $gameDir")
                invokeCallback(gameDir, "")
            }
        }

        override fun onError(task: FileDownloadRequest?, errorType: Int, error: String?, cache: File?) {
            Logger.info(
                "mini_game_helper",
                "TGameLifeViewModel download fail, gameInfo:" + gameId + " cacheFile.path = " + (cache?.path) + " errorType = " + errorType + " "
            )
            GameScope.launch(GameScope.workContext()) {
                // The error path also cleans up on the work context, and the callback is invoked
                // there.
                cache?.delete()
                removeDownloading(gameId, gameVersion)
                invokeCallback("", "download failed")
            }
        }
    }

    fun removeDownloading(gameId: String, gameVersion: String) {
        downloadingGames.remove("${gameId}_$gameVersion")
    }

    /**
     * @return 需要删除的旧版本号
     */
    fun saveGameVersion(gameId: String, gameVersion: String): String? {
        //只保存2个版本号
        val localInfo = AppContext.getPreferences("tgame_info")
        // Slot 1 holds the older version and slot 2 the newer. For example, with slots [a, b],
        // saving c drops a, stores [b, c] and returns a.
        val exitVersionList = arrayListOf<String>()
        val version0 = localInfo.getStringWithDefault(getLocalInfoKey1(gameId), "")
        if (version0.isNotBlank()) {
            exitVersionList.add(version0)
        }
        val version1 = localInfo.getStringWithDefault(getLocalInfoKey2(gameId), "")
        if (version1.isNotBlank()) {
            exitVersionList.add(version1)
        }
        if (exitVersionList.contains(gameVersion)) {
            // A version that is already recorded changes nothing, and null tells the caller there
            // is nothing to delete.
            return null
        }
        var removeVersion = ""
        if (exitVersionList.size == 2) {
            removeVersion = exitVersionList.removeAt(0)
        }
        exitVersionList.add(gameVersion)

        localInfo.putString(getLocalInfoKey1(gameId), exitVersionList.getOrNull(0) ?: "")
        localInfo.putString(getLocalInfoKey2(gameId), exitVersionList.getOrNull(1) ?: "")
        Logger.info("mini_game_helper", "saveTGameLocalVersion, gameId:${gameId}, gameVersion:${gameVersion} gameVersionList:${exitVersionList}")
        // With fewer than two stored versions nothing is evicted, and the caller's isNullOrBlank
        // check skips deletion.
        return removeVersion
    }

    private fun downloadGame(
        gameId: String,
        gameVersion: String,
        gameUrl: String,
        gameMD5: String,
        callback: (gameRoot: String, errorMsg: String) -> Unit
    ) {
        val zipFilePath = CocosGameHelper.getTempZipPath(gameId, gameVersion)
        val gameDir = CocosGameHelper.getGameDir(gameId, gameVersion)

        Logger.info("mini_game_helper", "ready Download $gameId, $gameVersion")
        //游戏正在下载中, 避免重复下载到同一个路径
        if (isAlreadyDownloading(gameId, gameVersion)) {
            Logger.info("mini_game_helper", "return for this game is downloading.")
            return
        }

        Logger.info("mini_game_helper", "start Download $gameId, $gameVersion")

        val startTime = System.currentTimeMillis()
        // Resets the throttle baseline so progress can be reported again from the start.
        reportProgress(0f)

        DownloadManager.download(
            gameUrl,
            zipFilePath,
            gameMD5,
            3,
            GameDownloadCallback(
                gameId,
                gameVersion,
                startTime,
                gameUrl,
                gameDir,
                zipFilePath
            )
        )
    }
}
