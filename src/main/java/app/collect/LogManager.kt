package app.collect

import app.file.util.AppContext
import app.file.util.FileUtils
import app.file.util.XlogFileRange
import app.file.util.ZipUtils
import java.io.File

/** The log-file manager the feedback collection runs on: the log dir (the one the app's start configured the Logger with), a temp dir, listing, copying and zipping. */
object LogManager {
    val logDir: String get() = LogConfigHolder.dir
    val tempDir: String get() = File(AppContext.getApplication().cacheDir, "feedback").apply { mkdirs() }.path

    fun getFilePath(name: String) = File(logDir, name).path

    fun listPaths(dir: File): List<String> = dir.listFiles()?.filter { it.isFile }?.map { it.path } ?: emptyList()

    fun filterFiles(dir: File, accept: (String) -> Boolean) = listPaths(dir).filter(accept)

    fun listLogFiles(dir: String) = filterFiles(File(dir)) { it.endsWith(".xlog") }

    /** The log files of the newest [days] days that have logs. */
    fun listRecentFiles(dir: String, days: Int): List<String> {
        val byDay = listLogFiles(dir).groupBy { XlogFileRange.parseFileTime(it) }
        return byDay.keys.filterNotNull().sortedDescending().take(days).flatMap { byDay.getValue(it) }
    }

    fun copyFile(from: File, to: File) = FileUtils.copyFile(from.path, to.path)

    fun copyDirectory(from: File, to: File) = listPaths(from).forEach { copyFile(File(it), File(to, File(it).name)) }

    /** Zips the files that exist into the temp dir, deleting those in [delFiles] once zipped; null when none exists or zipping fails. */
    fun zipFiles(files: Set<String>, delFiles: Set<String>): String? {
        val existing = files.filter { File(it).isFile }.toSet()
        if (existing.isEmpty()) return null
        val zip = File(tempDir, "feedback_${System.currentTimeMillis()}.zip").path
        return if (ZipUtils.zip(null, existing, zip, 0, delFiles)) zip else null
    }
}
