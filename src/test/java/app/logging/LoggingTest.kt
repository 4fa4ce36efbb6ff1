/*
 * Checks the logging chain and Md5Util. The first test configures Logger at Debug with a
 * ChunkingLogger over an XlogLogger writing into a temporary folder. It logs at three levels,
 * flushes, and reads back the single main_<8 digits>.xlog file it expects.
 */
package app.logging

import android.app.Application

import app.dispatch.log.LogConfig
import app.dispatch.log.LogLevel
import app.dispatch.log.Logger
import app.file.util.Md5Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoggingTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun linesReachTheXlogFileLongOnesInNumberedPieces() {
        val dir = tmp.newFolder("log")
        Logger.configure(LogLevel.Debug, ChunkingLogger(XlogLogger(LogConfig(dir.path, tmp.newFolder("cache").path, "main"))))
        Logger.info("Tag", "short line")
        // 2,058 characters: the first 2,048 are expected as piece split-0 ending in a newline, and
        // the remaining ten as split-1.
        Logger.debug("Tag", "x".repeat(2048) + "y".repeat(10))
        Logger.verbose("Tag", "below the level")
        Logger.flush()

        val files = dir.listFiles()!!.filter { it.name.matches(Regex("main_\\d{8}\\.xlog")) }
        assertEquals(1, files.size)
        val text = files[0].readText()
        assertTrue(text.contains("[Tag] short line"))
        assertTrue(text.contains("split-0 " + "x".repeat(2048) + "\n"))
        assertTrue(text.contains("split-1 yyyyyyyyyy"))
        assertTrue(!text.contains("below the level"))
    }

    @Test
    fun md5IsLowerCaseHex() {
        // The string and file forms must give the same lower-case hex digest for the same three
        // bytes.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5String("abc"))
        val f = File(tmp.root, "f").apply { writeText("abc") }
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5File(f))
    }
}
