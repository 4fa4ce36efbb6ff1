/*
 * Gathers diagnostic files for feedback and packs them into one zip, returning its path from an
 * IO-dispatcher coroutine. The two log-collecting entry points each build a deduplicated path set
 * from four sources: time-filtered xlog files, ANR traces copied into a temp folder,
 * caller-requested files capped by total size, and the uncaught-exception file. If the set has no
 * main xlog, the last day of daily logs is added. collectFeedbackFiles packs only the requested
 * files. A null zip result becomes an AlertException.
 */
package app.collect

import com.dorratro.tt.core.service.AlertException
import app.file.util.DateUtil
import app.file.util.XlogFileRange
import app.dispatch.log.Logger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 收集反馈所需的日志和文件
 * @param logManager 日志管理器，用于操作日志文件和zip打包
 * @param collectFiles 需要收集的文件列表
 * @return 生成的zip文件路径
 */
suspend fun collectFeedbackLog(logManager: LogManager, collectFiles: List<CollectFile>) : String {
    Logger.info("LogInspector", "collectFeedbackLog $collectFiles")
    return withContext(Dispatchers.IO) {
        Logger.prepare()
        // A set, so a path reached through several sources (time range, requested files, daily
        // fallback) is zipped once.
        val files = hashSetOf<String>()
        val delFiles = hashSetOf<String>()

        // 根据时间范围收集日志
        val beforeDay = DateUtil.getDateDaysAgo(1)
        Logger.info("LogInspector", "uploadLog beforeDay: $beforeDay")
        // endTime defaults to an empty string, so this asks for logs from one day ago onward with
        // no upper bound.
        files.addAll(logManager.collectLogsBetween(beforeDay))

        // 收集ANR文件
        val anrFiles = logManager.collectAnrLogFiles()
        files.addAll(anrFiles)
        // Only the temp ANR copies go into delFiles, which is handed to zipFiles separately from
        // the full set.
        delFiles.addAll(anrFiles)

        // 按文件列表筛选日志到zip
        files.addAll(logManager.filterLogFiles(collectFiles))

        // 如果没有 main 模块的日志，默认添加最近的日志
        if (!files.any { it.contains("main") && it.endsWith("xlog") }) {
            // Fallback when neither the time range nor the requested files produced a path
            // containing "main" and ending in "xlog".
            files.addAll(logManager.collectDailyLogFiles(1))
        }

        // 异常日志
        files.add(logManager.getUncaughtExceptionPath())

        // The uncaught-exception path is added whether or not that file exists, so this debug line
        // shows which entries are real.
        files.forEach {
            Logger.debug("LogInspector", "file $it exists "+ File(it).exists())
        }

        // 压缩文件
        val zipPath = logManager.zipFiles(files, delFiles)
        // Reached when zipFiles returns null; the caller gets error code -100009 instead of a
        // path.
        if (zipPath == null) throw AlertException(-100009, "not found log files")
        Logger.debug("LogInspector", "zip $zipPath size ${File(zipPath).length()}")
        zipPath
    }
}

/**
 * 收集反馈所需的日志和文件
 * @param logManager 日志管理器，用于操作日志文件和zip打包
 * @param collectFiles 需要收集的文件列表
 * @return 生成的zip文件路径
 */
suspend fun collectFeedbackLogWithTime(logManager: LogManager, collectFiles: List<CollectFile>, startTime: String, endTime: String) : String {
    Logger.info("LogInspector", "collectFeedbackLogWithTime $collectFiles")
    return withContext(Dispatchers.IO) {
        Logger.prepare()
        val files = hashSetOf<String>()
        val delFiles = hashSetOf<String>()

        // 根据时间范围收集日志
        Logger.info("LogInspector", "uploadLog startTime: $startTime,endTime:$endTime")
        // An explicit range; if both bounds are blank, collectLogsBetween lists all log files
        // instead.
        files.addAll(logManager.collectLogsBetween(startTime, endTime))

        // 收集ANR文件
        val anrFiles = logManager.collectAnrLogFiles()
        files.addAll(anrFiles)
        delFiles.addAll(anrFiles)

        // 按文件列表筛选日志到zip
        files.addAll(logManager.filterLogFiles(collectFiles))

        // 如果没有 main 模块的日志，默认添加最近的日志
        if (!files.any { it.contains("main") && it.endsWith("xlog") }) {
            files.addAll(logManager.collectDailyLogFiles(1))
        }

        // 异常日志
        files.add(logManager.getUncaughtExceptionPath())

        files.forEach {
            Logger.debug("LogInspector", "file $it exists "+ File(it).exists())
        }

        // 压缩文件
        val zipPath = logManager.zipFiles(files, delFiles)
        if (zipPath == null) throw AlertException(-100009, "not found log files")
        Logger.debug("LogInspector", "zip $zipPath size ${File(zipPath).length()}")
        zipPath
    }
}


/**
 * 收集反馈所需的文件
 * @param logManager 日志管理器，用于操作日志文件和zip打包
 * @param collectFiles 需要收集的文件列表
 * @return 生成的zip文件路径
 */
suspend fun collectFeedbackFiles(logManager: LogManager, collectFiles: List<CollectFile>) : String {
    Logger.info("LogInspector", "collectFeedbackLog $collectFiles")
    return withContext(Dispatchers.IO) {
        Logger.prepare()
        val files = hashSetOf<String>()
        val delFiles = hashSetOf<String>()

        // 按文件列表筛选日志到zip
        files.addAll(logManager.filterLogFiles(collectFiles))

        // delFiles stays empty here, because no ANR copies are collected on this path.
        val zipPath = logManager.zipFiles(files, delFiles)
        if (zipPath == null) throw AlertException(-100009, "not found files")
        Logger.debug("LogInspector", "zip $zipPath size ${File(zipPath).length()}")
        zipPath
    }
}

/**
 * 按文件列表筛选需要打包的文件
 * @param list 需要收集的文件列表
 * @param maxSize 收集文件的总大小上限，默认30M
 * @return 筛选后的文件路径列表
 */
fun LogManager.filterLogFiles(list: List<CollectFile>, maxSize: Long = 30 * 1024 * 1024) : List<String> {
    val resultFiles = mutableListOf<String>()

    val fileList = mutableListOf<List<File>>()
    list.forEach { file ->
        resolveCollectFiles(file)?.let(fileList::add)
    }

    var size : Long = 0
    // The longest list sets the number of rounds, and shorter lists are simply skipped once
    // exhausted.
    val longest = fileList.maxByOrNull { it.size }

    if (longest != null) {
        // 轮流从每个列表中取第 i 个文件，直到累计大小超过上限
        for (i in 0 until longest.size) {
            fileList.forEach {
                if (i < it.size) {
                    val file = it[i]
                    size += file.length()
                    // The total counts every visited file, even a rejected one, and never shrinks,
                    // so once it reaches maxSize every later file is skipped. Example with the 30
                    // MB default: lists [10 MB, 10 MB] and [5 MB] give round 0 totals of 10 and
                    // 15, both added. Round 1 gives 25, added. Had the last file been 16 MB, the
                    // total would reach 31 and that file would be dropped.
                    if (size < maxSize) {
                        resultFiles.add(file.absolutePath)
                    }
                }
            }
        }

        Logger.info("LogInspector", "filterLogFiles result $resultFiles")
    }

    return resultFiles
}

/**
 * 收集ANR日志文件
 * @return ANR文件路径列表
 */
fun LogManager.collectAnrLogFiles(): List<String> {
    // 复制ANR日志文件
    val anrPath = "/data/anr/"
    val anrDir = File(anrPath)
    // ANR traces are copied into a subfolder of the temp directory, and the returned paths point
    // at those copies, not at /data/anr.
    val tempDir = File(LogManager.tempDir + File.separator +"anr")
    if (!tempDir.exists()) {
        tempDir.mkdirs()
    }
    copyDirectory(anrDir, tempDir)
    return listPaths(tempDir)
}

/**
 * 获取未捕获异常日志文件路径
 */
fun LogManager.getUncaughtExceptionPath(): String = getFilePath("UncaughtException.txt")

/**
 * 收集每日日志文件
 * @param days 最近的天数
 * @return 日志文件路径列表
 */
fun LogManager.collectDailyLogFiles(days: Int): List<String> {
    return listRecentFiles(LogManager.logDir, days)
}

/**
 * 解析需要收集的文件
 * @param collectFile 需要收集的文件
 * @return 文件列表，源文件不存在时返回null
 */
fun LogManager.resolveCollectFiles(collectFile: CollectFile): List<File>? {
    val path = collectFile.path
    val sourceFile = File(path)
    // A missing source returns null, which filterLogFiles drops without adding an entry.
    if (!sourceFile.exists()) {
        return null
    }
    return when(collectFile.type) {
        1 -> {
            // 复制到临时目录
            val fileName = path.substringAfterLast("/", System.currentTimeMillis().toString())
            val tempFile = File("${LogManager.tempDir}${File.separator}$fileName")
            // The copy's result is only logged; the temp file is returned even if copying failed.
            val result = copyFile(sourceFile, tempFile)
            Logger.info("LogInspector", "copy $sourceFile to $tempFile result $result")
            listOf(tempFile)
        }
        0 -> {
            listOf(sourceFile)
        }
        2 -> {
            // 目录按修改时间从新到旧排序
            if (sourceFile.isDirectory) {
                val files = sourceFile.listFiles()
                if (files.isNullOrEmpty()) {
                    // An empty directory, or one whose children cannot be listed, contributes
                    // nothing.
                    null
                } else {
                    // Newest first, so the round-robin in filterLogFiles takes recent files before
                    // the size cap is reached.
                    files.toList().sortedByDescending { it.lastModified() }
                }
            } else if (sourceFile.isFile) {
                listOf(sourceFile)
            } else null
        }
        else -> {
            // Any type other than 0, 1 or 2 is treated like type 0 and uses the source file in
            // place.
            listOf(sourceFile)
        }
    }
}

/**
 * 收集指定时间段内的日志文件
 * @param startTime 开始时间
 * @param endTime 结束时间
 * @return 过滤后的日志文件路径列表
 */
fun LogManager.collectLogsBetween(startTime: String, endTime: String = ""): List<String> {
    val logPath = LogManager.logDir
    Logger.debug("LogInspector", "collect logs from $startTime to $endTime")

    // 如果时间范围为空，按默认方式收集日志
    if (startTime.isBlank() && endTime.isBlank()) {
        return listLogFiles(logPath)
    }

    // 根据时间范围过滤文件
    val filteredFiles = mutableListOf<String>()
    val logsInRange = filterFiles(File(logPath)) { path ->
        if (path.endsWith(".xlog")) {
            // Only .xlog files whose name yields a timestamp can match. Unparseable names are
            // excluded rather than kept.
            val timeStamp = XlogFileRange.parseFileTime(path)
            timeStamp?.let { ts ->
                XlogFileRange.isInRange(ts, startTime, endTime)
            } ?: false
        } else {
            false
        }
    }
    filteredFiles.addAll(logsInRange)

    // 如果没有找到符合条件的日志，则按默认方式收集日志
    if (filteredFiles.isEmpty()) {
        Logger.warn("LogInspector", "no logs between $startTime - $endTime. get some logs anyway!")
        // An empty range result falls back to the full listing, so callers always get some logs if
        // the directory has any.
        return listLogFiles(logPath)
    }

    return filteredFiles
}
