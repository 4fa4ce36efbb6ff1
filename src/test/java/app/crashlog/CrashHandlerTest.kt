/*
 * Tests CrashHandler as the process's uncaught-exception handler, along with the ANR check done
 * when the crash SDK starts. A crash is stored in the MMKV default file, sent to Dart as an
 * onCrash call on BaseActivity.CHANNEL, and then passed on to the handler that CrashHandler wraps.
 * A reported ANR exit is stored under the same keys, which the tests read back as Properties.
 */
package app.crashlog

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.os.Looper
import app.shell.BaseActivity
import com.dorratro.ttchat.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import java.io.File
import java.util.Properties

@RunWith(RobolectricTestRunner::class)
class CrashHandlerTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads the stored crash keys as a properties file.
     */
    private fun mmkv() = Properties().apply { File(app.filesDir, "mmkv/mmkv.default").inputStream().use(::load) }

    @Test
    fun uncaughtExceptionIsRecordedSentToDartAndHandedOn() {
        val installed = Thread.getDefaultUncaughtExceptionHandler()
        // A CrashHandler is already the default handler before the test sets anything.
        assertTrue(installed is CrashHandler)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val calls = mutableListOf<MethodCall>()
        // Records each call that Dart receives on the channel and answers it with a null success.
        MethodChannel(activity.flutterEngine.dartExecutor.dartSide, BaseActivity.CHANNEL).setMethodCallHandler { call, result -> calls.add(call); result.success(null) }

        val handedOn = mutableListOf<Throwable>()
        // A three-level cause chain, so the reported cause has to be found at the innermost
        // exception.
        val crash = RuntimeException("outer", IllegalArgumentException("middle", IllegalStateException("the root")))
        // Wraps a recording handler so the test can see the crash being passed on; the finally
        // block restores the default so later tests keep the installed handler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(app) { _, e -> handedOn.add(e) })
        try {
            // The crash is thrown on a new thread, and join waits until the handler has run on it.
            Thread { throw crash }.apply { start(); join() }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed)
        }
        // The onCrash call reaches Dart through the main looper.
        shadowOf(Looper.getMainLooper()).idle()

        assertSame(crash, handedOn.single())
        val kv = mmkv()
        assertEquals("true", kv["PlatformCrash"])
        assertEquals("Crash", kv["PlatformCrashType"])
        assertTrue(kv.getProperty("PlatformCrashMsg").contains("RuntimeException: outer"))
        val args = calls.single { it.method == "onCrash" }.arguments as Map<*, *>
        // The message is the class and method of the crash's top stack frame, which is this test
        // method, because the exception was built here.
        assertEquals(javaClass.name + ".uncaughtExceptionIsRecordedSentToDartAndHandedOn", args["message"])
        // The cause sent is the innermost exception of the chain.
        assertTrue((args["cause"] as String).startsWith("java.lang.IllegalStateException: the root"))

        // a crash without a cause is its own root
        CrashHandler(app) { _, _ -> }.uncaughtException(Thread.currentThread(), IllegalStateException("alone"))
        shadowOf(Looper.getMainLooper()).idle()
        val alone = calls.last { it.method == "onCrash" }.arguments as Map<*, *>
        assertTrue((alone["cause"] as String).startsWith("java.lang.IllegalStateException: alone"))
    }

    @Test
    fun reportedAnrIsRecorded() {
        // Adds an exit record with reason ANR, a description and a trace, for the crash SDK to
        // find when it starts.
        shadowOf(app.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder().setReason(ApplicationExitInfo.REASON_ANR).setTimestamp(System.currentTimeMillis())
                .setDescription("Input dispatching timed out").setTraceInputStream("\"main\" tid=1 Blocked".byteInputStream()).build()
        )
        CrashHandler.initCrashSdk(app)
        val kv = mmkv()
        assertEquals("ANR", kv["PlatformCrashType"])
        // The stored message is the description, then a newline, then the trace text.
        assertTrue(kv.getProperty("PlatformCrashMsg").contains("Input dispatching timed out\n\"main\" tid=1 Blocked"))
    }
}
