/*
 * Gives the app's cache directory path, ending in a separator, through one shared instance.
 */
package app.config

import app.file.util.AppContext
import java.io.File

/** Where the app keeps its files. */
class FilePathConfig private constructor() {
    val cacheDirStr: String
        get() = AppContext.getApplication().cacheDir.path + File.separator

    companion object {
        private val config = FilePathConfig()
        fun getInstance() = config
    }
}
