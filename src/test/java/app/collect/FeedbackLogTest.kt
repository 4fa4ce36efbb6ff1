/*
 * Tests how LogManager and the collect functions gather feedback logs and listed files into zip
 * archives. Each test points AppContext at the Robolectric application and writes log or plain
 * files, then reads back the zip whose path a collect call returns, as a map of entry name to
 * text. Log files are named main_<yyyyMMdd>, with an optional _n suffix, plus .xlog, and the day
 * in the name decides which files a date range takes.
 */
package app.collect

import app.dispatch.log.LogLevel
import app.dispatch.log.Logger
import app.file.util.AppContext
import com.dorratro.tt.core.service.AlertException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class FeedbackLogTest {
    private lateinit var logDir: File

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        // Created here so that tests can write their own log files into it.
        logDir = File(LogManager.logDir).apply { mkdirs() }
    }

    /**
     * Opens the zip and maps each entry name to its full text.
     */
    private fun entries(zip: String) = ZipFile(zip).use { z -> z.entries().toList().associate { it.name to z.getInputStream(it).reader().readText() } }

    /**
     * By default the text is the file's own name, so each zip entry's content shows which file it
     * came from.
     */
    private fun file(dir: File, name: String, text: String = name) = File(dir, name).apply { parentFile!!.mkdirs(); writeText(text) }

    @Test
    fun logsWrittenThroughLoggerAreInTheZip() {
        // Logger writes into today's main log, whose name comes from the current date.
        Logger.info("Feedback", "a line for the feedback report")
        val zip = entries(runBlocking { collectFeedbackLog(LogManager, emptyList()) })
        val today = "main_" + SimpleDateFormat("yyyyMMdd").format(Date()) + ".xlog"
        assertTrue(zip[today]!!.contains("[Feedback] a line for the feedback report"))
    }

    @Test
    fun timeRangePicksOnlyItsDays() {
        for (day in listOf("20240103", "20240104", "20240106", "20240107")) file(logDir, "main_$day.xlog")
        // Both bounds are inclusive: the two files on the bound days are taken, and the days just
        // outside are left out.
        val zip = entries(runBlocking { collectFeedbackLogWithTime(LogManager, emptyList(), "2024-01-04", "2024-01-06") })
        assertEquals(setOf("main_20240104.xlog", "main_20240106.xlog"), zip.keys.filter { it.endsWith(".xlog") }.toSet())
    }

    @Test
    fun listedFilesOfEachTypeAreInTheZip() {
        val dir = RuntimeEnvironment.getApplication().filesDir
        // Type 0 and type 1 files are added under their own names, a type 2 path is a directory
        // whose files are each added, and a missing file is skipped.
        val listed = listOf(
            CollectFile(0, file(dir, "asis.txt").path),
            CollectFile(1, file(dir, "copied.txt").path),
            CollectFile(2, File(dir, "d").path),
            CollectFile(0, File(dir, "missing.txt").path),
        )
        file(dir, "d/one.txt"); file(dir, "d/two.txt")
        val zip = entries(runBlocking { collectFeedbackFiles(LogManager, listed) })
        // Directory contents are flattened to bare file names in the zip.
        assertEquals(mapOf("asis.txt" to "asis.txt", "copied.txt" to "copied.txt", "one.txt" to "d/one.txt", "two.txt" to "d/two.txt"), zip)
    }

    @Test
    fun nothingToCollectThrows() {
        // When no listed file exists, the collect call throws an AlertException with code -100009.
        val e = runCatching { runBlocking { collectFeedbackFiles(LogManager, listOf(CollectFile(0, "/no/such/file"))) } }.exceptionOrNull()
        assertEquals(-100009, (e as AlertException).errorCode)
    }

    @Test
    fun rangeBoundsAreInclusiveOpenWhenBlankAndFallBackToAllLogs() {
        Logger.configure(LogLevel.None)
        val names = listOf("main_20240101.xlog", "main_20240105_1.xlog", "main_20240110.xlog", "notes_20240105.txt")
        names.forEach { file(logDir, it) }
        // Maps the paths that LogManager picks for a range to bare file names.
        fun between(start: String, end: String) = LogManager.collectLogsBetween(start, end).map { File(it).name }.toSet()
        // A one-day range also takes that day's file with a _1 suffix, and the .txt file is never
        // taken.
        assertEquals(setOf(names[1]), between("2024-01-05", "2024-01-05"))
        // A blank end leaves the range open upward, and a blank start leaves it open downward.
        assertEquals(setOf(names[1], names[2]), between("2024-01-02", ""))
        assertEquals(setOf(names[0], names[1]), between("", "2024-01-09"))
        // A range that matches no file falls back to every .xlog file.
        assertEquals(names.take(3).toSet(), between("2025-01-01", "2025-12-31"))
    }

    @Test
    fun listedFilesStopUnder30MbTakingEachListInTurnNewestFirst() {
        val dir = RuntimeEnvironment.getApplication().filesDir
        // Sets each file's length in whole megabytes and its last-modified time, so sizes and
        // order are exact.
        fun sized(name: String, mb: Int, modified: Long) = File(dir, name).apply { parentFile!!.mkdirs(); RandomAccessFile(this, "rw").use { it.setLength(mb.toLong() shl 20) }; setLastModified(modified) }
        val newest = sized("d/newest", 20, 2_000_000)
        sized("d/older", 0, 1_000_000)
        val single = sized("single", 9, 0)
        val other = sized("other", 2, 0)
        // The directory comes first, then the two single files.
        val listed = listOf(CollectFile(2, File(dir, "d").path), CollectFile(0, single.path), CollectFile(0, other.path))
        // The newest 20 MB directory file plus the 9 MB file make 29 MB; the 2 MB file would bring
        // the total to 31 MB, past 30, so the list ends there.
        assertEquals(listOf(newest.path, single.path), LogManager.filterLogFiles(listed))
    }
}
