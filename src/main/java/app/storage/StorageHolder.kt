/*
 * Holds one process-wide AppStorage, built from the application context on first access of
 * storage.
 */
package app.storage

import app.file.locator.AppFileLocator
import app.file.util.AppContext

/**
 * 文件存储持有者
 */
object StorageHolder {

    private val lazyStorage = lazy {
        val fileLocator = AppFileLocator(AppContext.application)
        AppStorage(fileLocator)
    }

    val storage: AppStorage by lazyStorage
}
