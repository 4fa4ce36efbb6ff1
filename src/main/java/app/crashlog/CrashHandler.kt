/*
 * Records fatal crashes and ANRs in the same four MMKV keys: a flag, a time, a type of "Crash" or
 * "ANR", and a message. initCrashSdk builds a plugin and a module with the f.e0.a builders. It
 * routes ANR data to onAnr through AnrListenerAdapter. uncaughtException first reports a
 * root-cause key and trace to MainActivity.reportCrash. It then stores and logs a full report and
 * hands the crash to the previous handler, or exits.
 */
package app.crashlog

import android.app.Application
import android.content.Context
import app.dispatch.log.Logger
import com.dorratro.ttchat.MainActivity
import com.tencent.mmkv.MMKV
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Date
import kotlin.system.exitProcess

class CrashHandler(
    private val context: Context,
    private val defaultHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    companion object CrashUtils {
        /**
         * The logger is registered with d before the module is built and passed to c, and i is
         * called last on what e().b returns for the plugin's class.
         */
        fun initCrashSdk(app: Application) {
            val anrSettings = f.e0.a.g.b.b_2.b_3()
                .b(true)
                .c(true)
                .a()
            val anrPlugin = f.e0.a.g.a(anrSettings)

            val logger = CrashLogger.getLogger()
            f.e0.a.b_2.d(logger)
            val crashModule = f.e0.a.b_2.b_3(app)
                .b(anrPlugin)
                .c(AnrListenerAdapter(::onAnr))
                .a()
            f.e0.a.b_2.c(crashModule)

            f.e0.a.b_2.e().b(f.e0.a.g.a::class.java).i()
        }

        /**
         * If anrData is null, the safe call yields null and toString stores the text "null" as the
         * message.
         */
        private fun onAnr(anrData: f.e0.a.f.a?) {
            MMKV.defaultMMKV().encode("PlatformCrash", true);
            MMKV.defaultMMKV().encode("PlatformCrashTime", System.currentTimeMillis());
            MMKV.defaultMMKV().encode("PlatformCrashType", "ANR");
            MMKV.defaultMMKV().encode("PlatformCrashMsg", anrData?.a().toString());
        }

        /**
         * A report is a leading newline, a fixed version name and code, the current time from
         * Date.toString and the full trace. 300 is only the builder's starting capacity.
         */
        fun buildReport(e: Throwable) = StringBuilder(300).apply {
            append("\n")
            append("version code: ").append("3.1.5").append(" ").append(10822)
            append("\n")
            append(Date().toString())
            append("\n")
            append(stackTraceString(e))
        }.toString()

        /**
         * Prints into an in-memory writer, so the text matches printStackTrace, causes included.
         */
        fun stackTraceString(e: Throwable): String {
            val sw = StringWriter()
            e.printStackTrace(PrintWriter(sw))
            return sw.toString()
        }
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // Walks to the last link of the cause chain: if A is caused by B, which is caused by C,
        // rootCause ends as C.
        var rootCause: Throwable? = ex
        while (rootCause?.cause != null) {
            rootCause = rootCause.cause
        }
        if (rootCause != null) {
            val st = rootCause.stackTrace
            // A trace can be empty, so a key is reported only when a top frame exists.
            if (st.isNotEmpty()) {
                val ste = st[0]
                // A key such as "com.example.Foo.bar" names the frame where the root cause was
                // thrown. The file name replaces an empty class name.
                val key =
                    (ste.className.ifEmpty { ste.fileName }) + "." + ste.methodName
                val value = CrashUtils.stackTraceString(rootCause)
                MainActivity.reportCrash(key, value)
            }
        }
        // The stored report uses ex, not the root cause, so it holds the whole chain.
        val errStr = CrashUtils.buildReport(ex)
        MMKV.defaultMMKV().encode("PlatformCrash", true);
        MMKV.defaultMMKV().encode("PlatformCrashTime", System.currentTimeMillis());
        MMKV.defaultMMKV().encode("PlatformCrashType", "Crash");
        MMKV.defaultMMKV().encode("PlatformCrashMsg", errStr);
        Logger.error("AppDefaultUEH", "Android Crash Start ========= " + ex.javaClass)
        Logger.error("AppDefaultUEH", errStr)
        // Flushes before handing off, since the next step may end the process before buffered
        // lines are written.
        Logger.flush()
        // uncaughtException returns Unit, so run fires only when no previous handler was saved,
        // and the process then exits with status 0.
        defaultHandler?.uncaughtException(thread, ex) ?: run {
            exitProcess(0)
        }
    }
}
