/*
 * Exercises DownloadManager end to end against a loopback HttpServer started before each test. The
 * server serves three random bodies, answers a "bytes=N-" Range header with 206 or 416, and
 * records every Range header it gets in ranges. Each test calls download(), which hands
 * DownloadManager a Result listener. await() then pumps the Robolectric main looper until every
 * listener has had its final callback. The assertions check the file, its progress values, the
 * recorded ranges and that no temp file is left. A partial download is staged by writing bytes to
 * TempFiles.getTempPath of the target before the request.
 */
package app.download

import android.app.Application
import android.os.Looper
import app.download2.FileDownloadRequest
import app.download2.RequestManager
import app.file.util.AppContext
import com.sun.net.httpserver.HttpServer
import com.android.volley1.NetworkResponse
import com.android.volley1.Request
import com.android.volley1.Response
import com.android.volley1.download2.listener.DownloadListener
import com.android.volley1.util.TempFiles
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Collections
import kotlin.random.Random
import okhttp3.Interceptor

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class DownloadManagerTest {
    @get:Rule
    val dir = TemporaryFolder()

    /**
     * JUnit builds a new instance for each test, so bodies differ per test; checks compare against
     * these same arrays and an MD5 computed from them, never against fixed values.
     */
    private val bodies = mapOf("/a.zip" to Random.nextBytes(100_000), "/b.js" to Random.nextBytes(40_000), "/c.js" to Random.nextBytes(20_000))

    /** Range header of each request the server got, "" when it had none (the server ignores it for /c.js). */
    private val ranges: MutableList<String> = Collections.synchronizedList(ArrayList())
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        AppContext.init(RuntimeEnvironment.getApplication())
        // Port 0 asks the OS for a free port, which url() reads back from server.address.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val body = bodies.getValue(ex.requestURI.path)
            val range = ex.requestHeaders.getFirst("Range")
            ranges.add(range ?: "")
            // Parses the start offset from the header, e.g. "bytes=30000-" gives 30000, and no
            // header gives 0; /c.js is pinned to 0, so its reply is a full 200 even when a range
            // was asked.
            val from = if (ex.requestURI.path == "/c.js") 0 else range?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
            // An offset at or past the end, e.g. bytes=40000- for the 40,000-byte b.js, gets 416
            // with no body (length -1).
            if (from >= body.size) {
                ex.sendResponseHeaders(416, -1)
            } else {
                // 200 for a full body, 206 otherwise; the length is what remains, e.g. 100,000 -
                // 30,000 = 70,000 for a resumed a.zip.
                ex.sendResponseHeaders(if (from == 0) 200 else 206, (body.size - from).toLong())
                ex.responseBody.write(body, from, body.size - from)
            }
            ex.close()
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun url(name: String) = "http://${server.address.address.hostAddress}:${server.address.port}/$name"

    /**
     * BigInteger(1, …) reads the digest as positive and %032x pads with leading zeros, giving
     * lower-case 32-digit hex.
     */
    private fun md5(name: String) = "%032x".format(BigInteger(1, MessageDigest.getInstance("MD5").digest(bodies.getValue("/$name"))))

    /**
     * Records what DownloadManager reports: progress values in arrival order, the final file or
     * error type, and calls, the count of onSuccess and onError callbacks that await() and the
     * assertions read.
     */
    private class Result : DownloadListener() {
        val progress: MutableList<Long> = Collections.synchronizedList(ArrayList())
        var file: File? = null
        var errorType = -1
        var calls = 0

        override fun onProgress(request: FileDownloadRequest, downloaded: Long, total: Long, cacheFile: File) {
            progress.add(downloaded)
        }

        override fun onSuccess(request: FileDownloadRequest, file: File) {
            this.file = file
            calls++
        }

        override fun onError(request: FileDownloadRequest, errorType: Int, error: String, cacheFile: File) {
            this.errorType = errorType
            calls++
        }
    }

    /**
     * Downloads the served file into the temporary folder under the same name, with the body's
     * real MD5 unless the test passes another.
     */
    private fun download(name: String, md5: String = md5(name), path: String = File(dir.root, name).path): Result {
        val result = Result()
        DownloadManager.download(url(name), path, md5, 0, result)
        return result
    }

    /** Runs the main looper until each result has its final callback. */
    private fun await(vararg results: Result) {
        // Fails with "timed out" after 20 seconds; the short sleep gives the download threads time
        // to post callbacks between looper idles.
        val end = System.currentTimeMillis() + 20_000
        while (results.any { it.calls == 0 }) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Checks a successful download: exactly one final callback, the file at its own path with the
     * served bytes, and nothing left at its temp path.
     */
    private fun assertArrived(name: String, result: Result) {
        assertEquals(1, result.calls)
        assertEquals(File(dir.root, name), result.file)
        assertArrayEquals(bodies.getValue("/$name"), result.file!!.readBytes())
        assertFalse(File(TempFiles.getTempPath(result.file!!.path)).exists())
    }

    @Test
    fun filesArriveCompleteAtTheirPathsWithProgress() {
        val a = download("a.zip")
        val b = download("b.js")
        await(a, b)
        assertArrived("a.zip", a)
        assertArrived("b.js", b)
        // The last progress value equals the body size, and more than one value shows progress
        // came in steps.
        assertEquals(100_000L, a.progress.last())
        assertTrue(a.progress.size > 1)
        assertEquals(40_000L, b.progress.last())
    }

    @Test
    fun partialTempFileIsResumedWithRange_andA416DropsIt() {
        val body = bodies.getValue("/a.zip")
        // Stages the first 30,000 bytes as a temp file, so the download should ask for the rest
        // only.
        File(TempFiles.getTempPath(File(dir.root, "a.zip").path)).writeBytes(body.copyOf(30_000))
        val resumed = download("a.zip")
        await(resumed)
        assertEquals(listOf("bytes=30000-"), ranges)
        // The first progress value is already above 30,000, so progress counts the bytes in the
        // temp file as well as the new ones.
        assertTrue(resumed.progress.first() > 30_000)
        assertArrived("a.zip", resumed)

        // a temp file as long as the body: the server answers 416, the temp file goes, the next attempt starts over
        ranges.clear()
        File(TempFiles.getTempPath(File(dir.root, "b.js").path)).writeBytes(bodies.getValue("/b.js"))
        val restarted = download("b.js")
        await(restarted)
        // Two requests: first the range past the end, then a fresh one with no Range header.
        assertEquals(listOf("bytes=40000-", ""), ranges)
        assertArrived("b.js", restarted)
    }

    @Test
    fun serverIgnoringRangeGivesTheWholeFileInPlaceOfThePartialOne() {
        // 5,000 zero bytes stand for a partial file; the server sends all 20,000 bytes with 200,
        // and the result must be exactly those bytes, with no zeros in front.
        File(TempFiles.getTempPath(File(dir.root, "c.js").path)).writeBytes(ByteArray(5_000))
        val result = download("c.js")
        await(result)
        assertEquals(listOf("bytes=5000-"), ranges)
        assertArrived("c.js", result)
        assertEquals(20_000L, result.progress.last())
    }

    @Test
    fun interceptorSetFromOutsideIsOnTheSharedClient() {
        val paths: MutableList<String> = Collections.synchronizedList(ArrayList())
        // Records the path of each call the shared client makes; the finally block resets the
        // interceptor to null so other tests don't see it.
        RequestManager.interceptor = Interceptor { paths.add(it.request().url().encodedPath()); it.proceed(it.request()) }
        try {
            RequestManager.getInstance().client.newCall(okhttp3.Request.Builder().url(url("b.js")).build()).execute().close()
        } finally {
            RequestManager.interceptor = null
        }
        assertEquals(listOf("/b.js"), paths)
    }

    @Test
    fun requestWhoseParsingThrowsHearsAnError() {
        val heard = Result()
        // A raw Volley request whose parsing throws; the error listener counts into heard.calls so
        // that await() can wait on it.
        RequestManager.getInstance().enqueue(object : Request<Void>(0, url("b.js"), Response.ErrorListener { heard.calls++ }) {
            override fun parseNetworkResponse(response: NetworkResponse): Response<Void> = throw IllegalStateException("unparsable")
            override fun deliverResponse(response: Void?) {}
        })
        await(heard)
        assertEquals(1, heard.calls)
    }

    @Test
    fun wrongMd5FailsAfterFiveAttempts() {
        // With a checksum the body can't match, the test expects five server requests, one final
        // error of type 1, and no file at the path.
        val result = download("b.js", md5 = "0".repeat(32))
        await(result)
        assertEquals(1, result.calls)
        assertEquals(1, result.errorType)
        assertEquals(5, ranges.size)
        assertFalse(File(dir.root, "b.js").exists())
    }

    @Test
    fun secondRequestForPendingUrlStartsNoDownload() {
        // Same URL, different path, while the first is still pending: only one request reaches the
        // server, the second listener hears nothing, and other.zip is never written.
        val first = download("a.zip")
        val second = download("a.zip", path = File(dir.root, "other.zip").path)
        await(first)
        // One more idle after the first result, so any late callback for the second would have run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(""), ranges)
        assertEquals(0, second.calls)
        assertFalse(File(dir.root, "other.zip").exists())
    }
}
