package app.cache

import app.file.util.AppContext
import java.io.File

/** The mini game's cache directory under the app's cache dir. */
class CacheDirectory private constructor(private val dir: File) {
    fun path(): String = dir.path + File.separator

    companion object {
        fun directory() = CacheDirectory(File(AppContext.getApplication().cacheDir, "tgame").apply { mkdirs() })
    }
}
