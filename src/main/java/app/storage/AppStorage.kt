/*
 * Works out the app's storage paths once, when the object is built from the FileLocator, and hands
 * out subdirectories on demand. The init block takes the internal path from the locator's
 * directory. It builds the external path under Android/data/<name>/files/. The getters add fixed
 * subfolders to these bases, create them through ensureDirExists when missing, and log the result.
 */
package app.storage

import app.dispatch.log.Logger
import app.file.locator.FileLocator
import app.file.util.FileUtils
import java.io.File

/**
 * 文件存储
 */
class AppStorage(private val storageInterface: FileLocator) {

    companion object {
        private val TAG = AppStorage::class.java.simpleName
    }

    /**
     * Null when the SECONDARY_STORAGE environment variable is unset; otherwise a directory path,
     * or the locator's temp-file path as a fallback.
     */
    private val secondaryExternalRootPath: String?
    /**
     * 内部私有目录
     */
    private val internalStoragePath: String
    /**
     * 外部公有目录
     */
    private val externalStoragePath: String

    init {
        val rootDirName = storageInterface.fileName
        val externalRootPath = storageInterface.tempFile?.path
        Logger.debug(TAG, "externalRootPath = $externalRootPath")
        secondaryExternalRootPath = getSecondaryExternalRoot()
        if (secondaryExternalRootPath != null) {
            Logger.verbose(TAG, "secondaryExternalRootPath = $secondaryExternalRootPath")
        }
        internalStoragePath = storageInterface.directory.path

        // Example: root /storage/emulated/0 and name demo give
        // /storage/emulated/0/Android/data/demo/files/.
        externalStoragePath = "%s/Android/data/%s/files/".format(externalRootPath, rootDirName)
        Logger.debug(TAG, "internalStoragePath = $internalStoragePath")
        Logger.debug(TAG, "externalStoragePath = $externalStoragePath")
    }


    /**
     * Computed on every read, so the existence check, the possible directory creation and the log
     * line repeat each time the property is used.
     */
    val imageDir: String
        get() {
            val dir = "$externalStoragePath/image/"
            if (!File(dir).exists()) {
                ensureDirExists(dir)
            }
            Logger.info(TAG, "iamgeDir path = $dir")
            return dir
        }

    /**
     * 外接sdcard路径
     */
    fun getSecondaryExternalRoot(): String? {
        val secondaryStorage = System.getenv()["SECONDARY_STORAGE"] ?: return null
        // A variable that is set but is not a directory path falls back to the locator's temp-file
        // path, which may itself be null.
        if (!FileUtils.isDirectoryPath(secondaryStorage)) {
            return storageInterface.tempFile?.path
        }
        return secondaryStorage
    }

    /**
     * Lives under the internal path, unlike imageDir, which uses the external path.
     */
    val tgameResourceDir: String
        get() {
            val tGameRes = "$internalStoragePath/tgame/"
            if (!File(tGameRes).exists()) {
                ensureDirExists(tGameRes)
            }
            Logger.info(TAG, "tgameResourceDir path = $tGameRes")
            return tGameRes
        }



    /**
     * Returns the path it was given whether or not mkdirs succeeded; the outcome is only logged,
     * so callers cannot rely on the directory existing.
     */
    fun ensureDirExists(dirPath: String): String {
        val file = File(dirPath)
        if (!file.exists()) {
            val result = file.mkdirs()
            Logger.debug(TAG, "makeDirExists path = $dirPath result = $result")
        }
        return dirPath
    }
}
