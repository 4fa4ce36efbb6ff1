package app.shell

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.dorratro.ttchat.MainActivity
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.Base64

/**
 * The start (README): launches AppApplication and MainActivity under Robolectric, then plays the Dart side from the
 * JSON-lines file named by -Dstart.input, printing each reply, each call the platform makes and each event.
 * Only the `start` Maven profile runs it.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping()
        .registerTypeAdapter(ByteArray::class.java, JsonSerializer<ByteArray> { b, _, _ -> JsonPrimitive("bytes:" + Base64.getEncoder().encodeToString(b)) })
        .create()

    private fun value(e: JsonElement?): Any? = when {
        e == null || e.isJsonNull -> null
        e.isJsonArray -> e.asJsonArray.map { value(it) }
        e.isJsonObject -> e.asJsonObject.entrySet().associate { it.key to value(it.value) }
        e.asJsonPrimitive.isBoolean -> e.asBoolean
        e.asJsonPrimitive.isNumber -> e.asString.let { s ->
            if (s.any { it in ".eE" }) s.toDouble() else s.toIntOrNull() ?: s.toLongOrNull() ?: s.toDouble()
        }
        e.asString.startsWith("bytes:") -> Base64.getDecoder().decode(e.asString.substring(6))
        else -> e.asString
    }

    private fun intent(m: Map<*, *>) = Intent(m["action"] as String?).apply {
        setDataAndType((m["data"] as String?)?.let(Uri::parse), m["type"] as String?)
        (m["extras"] as Map<*, *>?)?.forEach { (k, v) ->
            when (v) {
                is Int -> putExtra(k as String, v)
                is Long -> putExtra(k as String, v)
                is Double -> putExtra(k as String, v)
                is Boolean -> putExtra(k as String, v)
                is ByteArray -> putExtra(k as String, v)
                else -> putExtra(k as String, v?.toString())
            }
        }
    }

    private fun printer(prefix: String, done: () -> Unit = {}) = object : MethodChannel.Result {
        override fun success(result: Any?) = println(prefix + "success " + gson.toJson(result)).also { done() }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = println("${prefix}error $errorCode $errorMessage").also { done() }
        override fun notImplemented() = println(prefix + if (prefix.isEmpty()) "notImplemented" else "end").also { done() }
    }

    /** Idles the main looper, its clock following the real one, until [done] or for [ms] at most. */
    private fun idle(ms: Long, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    private fun send(dart: BinaryMessenger, channel: Any?, method: String, args: Any?) {
        var done = false
        MethodChannel(dart, channel as String).invokeMethod(method, args, printer("") { done = true })
        idle(30_000) { done }
        if (!done) println("timeout")
    }

    @Test
    fun start() {
        val input = System.getProperty("start.input") ?: error("name the input file: -Dstart.input=<file>")
        val lines = File(input).readLines().filter { it.isNotBlank() }.map { value(JsonParser.parseString(it)) as Map<*, *> }
        val launch = lines.firstOrNull()?.get("launch") as Map<*, *>?
        val controller = Robolectric.buildActivity(MainActivity::class.java,
            launch?.let { intent(it) } ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        val dart = controller.get().flutterEngine.dartExecutor.dartSide

        // the Dart side handles the channels the file names: prints each platform call and answers it, prints each event
        val answers = lines.filter { it["answer"] != null }.associate { (it["answer"] to it["method"]) to it["result"] }
        for (channel in lines.mapNotNull { it["call"] ?: it["answer"] }.toSet()) {
            MethodChannel(dart, channel as String).setMethodCallHandler { call, result ->
                println("call $channel ${call.method} ${gson.toJson(call.arguments)}")
                if (answers.containsKey(channel to call.method)) result.success(answers[channel to call.method]) else result.notImplemented()
            }
        }
        for (channel in lines.mapNotNull { it["listen"] }.toSet()) {
            dart.setMessageHandler(channel as String) { message, _ -> MethodChannel.open(message, printer("event $channel ")) }
        }
        shadowOf(Looper.getMainLooper()).idle()

        for (line in lines) {
            when {
                line["call"] != null -> send(dart, line["call"], line["method"] as String, line["args"])
                line["listen"] != null -> send(dart, line["listen"], "listen", line["args"])
                line["intent"] != null -> controller.newIntent(intent(line["intent"] as Map<*, *>)).also { idle(200) }
            }
        }
        idle(200)
    }
}
