/*
 * Runs the Dart side of the grpc_plugin channel against Netty gRPC servers on loopback, which
 * serve byte-array messages on a service named t.T. A Dart-side handler records every callback
 * from the plug-in, such as didReceiveHeaders, didReceiveMessage and didReceiveTrailers, into got,
 * and the tests wait on that list. A test builds a server with serve and opens a client channel on
 * its port with channel. That has to happen before start, write and the close or cancel calls,
 * which all address calls by callId on that channelId.
 */
package app.coroutine

import android.os.Looper
import app.coroutine.GrpcCallManager.ByteArrayMarshaller
import app.ssl.Certs
import com.dorratro.ttchat.MainActivity
import io.flutter.plugin.common.MethodChannel
import io.grpc.*
import io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING
import io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING
import io.grpc.MethodDescriptor.MethodType.UNARY
import io.grpc.TlsServerCredentials.ClientAuth
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder
import io.grpc.stub.ServerCalls
import io.grpc.stub.StreamObserver
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Dart side's gRPC calls over the launched activity's `grpc_plugin`, against gRPC servers on loopback. */
@RunWith(RobolectricTestRunner::class)
class GrpcPluginTest {
    /**
     * The request header that the unary handler reads and echoes back as a trailer.
     */
    private val tag = Metadata.Key.of("x-t", Metadata.ASCII_STRING_MARSHALLER)
    /**
     * Counts the attempts of calls tagged "flaky"; other tags fail the first condition, so they
     * never reach getAndIncrement.
     */
    private val attempts = AtomicInteger()
    /**
     * Every started server, shut down after each test.
     */
    private val servers = ArrayList<Server>()
    /**
     * Each callback from the plug-in, as method name and argument list, in arrival order.
     */
    private val got = ArrayList<Pair<String, List<Any?>>>()
    /**
     * Taken from the companion counter, so each test opens a channel id that no earlier test used.
     */
    private val channelId = ids.incrementAndGet()
    private lateinit var dart: MethodChannel

    @Before
    fun launch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dart = MethodChannel(activity.flutterEngine.dartExecutor.dartSide, "grpc_plugin")
        // Records each callback and acknowledges it with a null success.
        dart.setMethodCallHandler { call, result -> got.add(call.method to call.arguments()); result.success(null) }
    }

    @After
    fun stop() = servers.forEach { it.shutdownNow() }

    // Unary: answers the message reversed, and the request's x-t header as a trailer; "flaky" fails its first attempt.
    private val unary = ServerCallHandler<ByteArray, ByteArray> { call, headers ->
        call.request(1)
        // One message is requested, so the listener sees only the single unary request.
        object : ServerCall.Listener<ByteArray>() {
            override fun onMessage(message: ByteArray) {
                // A flaky call fails its first attempt with UNAVAILABLE and succeeds on the next,
                // so after one retry the counter reads 2.
                if (headers.get(tag) == "flaky" && attempts.getAndIncrement() == 0) return call.close(Status.UNAVAILABLE, Metadata())
                call.sendHeaders(Metadata())
                call.sendMessage(message.reversedArray())
                // Closes with status OK and sends the request's x-t value as a trailer, or an
                // empty string when the header is absent.
                call.close(Status.OK, Metadata().apply { put(tag, headers.get(tag) ?: "") })
            }
        }
    }

    /**
     * Builds a descriptor with byte-array marshallers for both requests and responses, under the
     * full name t.T/<name>.
     */
    private fun method(name: String, type: MethodDescriptor.MethodType) = MethodDescriptor
        .newBuilder(ByteArrayMarshaller, ByteArrayMarshaller).setFullMethodName("t.T/$name").setType(type).build()

    /**
     * Starts a server and returns its port: with no auth argument the server is plaintext;
     * otherwise it uses TLS with the server certificate, trusts the client certificate, and treats
     * a client certificate as auth says.
     */
    private fun serve(auth: ClientAuth? = null): Int {
        val credentials = if (auth == null) InsecureServerCredentials.create() else TlsServerCredentials.newBuilder()
            .keyManager(Certs.server.cert.byteInputStream(), Certs.server.key.byteInputStream())
            .trustManager(Certs.client.cert.byteInputStream()).clientAuth(auth).build()
        val service = ServerServiceDefinition.builder("t.T").addMethod(method("Unary", UNARY), unary)
            .addMethod(method("Stream", SERVER_STREAMING), ServerCalls.asyncServerStreamingCall { m, o ->
                repeat(3) { o.onNext(m + "$it".toByteArray()) }
                o.onCompleted()
            })
            .addMethod(method("Bidi", BIDI_STREAMING), ServerCalls.asyncBidiStreamingCall { o ->
                object : StreamObserver<ByteArray> {
                    // Echoes each message as it arrives.
                    override fun onNext(value: ByteArray) = o.onNext(value)
                    override fun onError(t: Throwable) {}
                    // When the client half-closes, sends end0 and end1 and then completes.
                    override fun onCompleted() = repeat(2) { o.onNext("end$it".toByteArray()) }.also { o.onCompleted() }
                }
            }).build()
        // Port 0 lets the system pick a free port, which serve then returns.
        val address = InetSocketAddress(InetAddress.getLoopbackAddress(), 0)
        return NettyServerBuilder.forAddress(address, credentials).addService(service).build().start().also { servers.add(it) }.port
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each time so replies and callbacks posted
     * to it can run; on timeout it fails with everything received so far.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out, got $got" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun call(method: String, args: Any?): Any? {
        // The test instance itself marks "no reply yet", because null is a valid success value.
        var reply: Any? = this
        dart.invokeMethod(method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            // Error and notImplemented replies become AssertionErrors, which are rethrown below so
            // the test fails at the call.
            override fun error(code: String, message: String?, details: Any?) { reply = AssertionError(message) }
            override fun notImplemented() { reply = AssertionError("notImplemented") }
        })
        await { reply !== this }
        return reply.also { if (it is AssertionError) throw it }
    }

    /**
     * The default options are plaintext with retry off; a pair given in options replaces the
     * default with the same key, because in plus the later map wins.
     */
    private fun channel(port: Int, vararg options: Pair<String, Any?>) = assertEquals(true, call("createChannel", mapOf(
        "channelId" to channelId, "host" to "localhost", "port" to port, "transportCronet" to false, "authority" to "",
        "userAgent" to "", "idleTimeout" to 0, "TLSEnable" to false, "retryEnable" to false) + options))

    /**
     * The arguments are the call config map and the call type: 0 for unary, 1 for server streaming
     * and 2 for bidirectional, as the tests below use them.
     */
    private fun start(callId: Int, path: String, type: Int, tag: String = "", timeout: Int = 0) = call("startCall", listOf(
        mapOf("channelId" to channelId, "callId" to callId, "path" to path, "metadata" to mapOf("x-t" to tag),
            "compressionGzip" to false, "timeout" to timeout), type))

    private fun write(callId: Int, text: String) = call("writeData", listOf(callId, text.toByteArray()))

    /**
     * Decodes the bytes of each didReceiveMessage for this call, in order.
     */
    private fun messages(callId: Int) =
        got.filter { it.first == "didReceiveMessage" && it.second[0] == callId }.map { String(it.second[1] as ByteArray) }

    /** Waits for the call's didReceiveTrailers: [callId, trailers, status code, message]. */
    private fun trailers(callId: Int): List<Any?> {
        await { got.any { it.first == "didReceiveTrailers" && it.second[0] == callId } }
        return got.first { it.first == "didReceiveTrailers" && it.second[0] == callId }.second
    }

    /**
     * Checks one unary round trip: "abc" comes back as "cba", the tag comes back as a trailer, the
     * status is 0 and headers arrive exactly once.
     */
    private fun unaryReturnsReversed(callId: Int, tag: String) {
        assertEquals(true, start(callId, "/t.T/Unary", 0, tag))
        write(callId, "abc")
        val trailers = trailers(callId)
        assertEquals(listOf("cba"), messages(callId))
        assertEquals(tag, (trailers[1] as Map<*, *>)["x-t"])
        assertEquals(0, trailers[2])
        assertEquals(1, got.count { it.first == "didReceiveHeaders" && it.second[0] == callId })
    }

    @Test
    fun unaryCallReturnsItsMessageAndTrailersWithStatusZero() {
        channel(serve())
        unaryReturnsReversed(1, "plain")
    }

    @Test
    fun unaryCallOverTlsWithClientCertificate() {
        // The server requires a client certificate, and the channel supplies one as
        // certificate-chain and key bytes.
        channel(serve(ClientAuth.REQUIRE), "TLSEnable" to true,
            "certificatesChain" to Certs.client.cert.toByteArray(), "credentialsKey" to Certs.client.key.toByteArray())
        unaryReturnsReversed(2, "tls")
    }

    @Test
    fun cronetTransportCarriesCallsOverTls() {
        // The server speaks TLS without asking for a client certificate.
        channel(serve(ClientAuth.NONE), "transportCronet" to true)
        unaryReturnsReversed(3, "cronet")
    }

    @Test
    fun serverStreamDeliversEveryMessage() {
        channel(serve())
        start(4, "/t.T/Stream", 1)
        write(4, "s")
        // The server stream ends with status 0 after all three messages.
        assertEquals(0, trailers(4)[2])
        assertEquals(listOf("s0", "s1", "s2"), messages(4))
    }

    @Test
    fun bidiCallEchoesWhatIsWrittenUntilClosed() {
        channel(serve())
        start(5, "/t.T/Bidi", 2)
        write(5, "a")
        // Waits for each echo before writing the next message, so the order of messages is fixed.
        await { messages(5) == listOf("a") }
        write(5, "b")
        await { messages(5) == listOf("a", "b") }
        // closeCall half-closes the client side, which makes the server send its two end messages
        // and finish with status 0.
        call("closeCall", 5)
        assertEquals(0, trailers(5)[2])
        assertEquals(listOf("a", "b", "end0", "end1"), messages(5))
    }

    @Test
    fun unknownMethodEndsWithItsNonZeroStatus() {
        channel(serve())
        // The server has no such method, so the call ends with UNIMPLEMENTED.
        start(6, "/t.T/Missing", 0)
        write(6, "x")
        assertEquals(Status.Code.UNIMPLEMENTED.value(), trailers(6)[2])
    }

    @Test
    fun cancelEndsAStream() {
        channel(serve())
        start(7, "/t.T/Bidi", 2)
        write(7, "x")
        await { messages(7) == listOf("x") }
        // Cancelling gives status CANCELLED with the message "Cancelled by client.".
        call("cancelCall", 7)
        assertEquals(listOf(Status.Code.CANCELLED.value(), "Cancelled by client."), trailers(7).drop(2))
        // A server stream cancelled before anything is written ends the same way.
        start(11, "/t.T/Stream", 1)
        call("cancelCall", 11)
        assertEquals(Status.Code.CANCELLED.value(), trailers(11)[2])
    }

    @Test
    fun terminateEndsTheCallsOfALiveChannel() {
        channel(serve())
        start(12, "/t.T/Bidi", 2)
        // terminateChannel replies null, and the open call on the channel ends with a non-zero
        // status.
        assertNull(call("terminateChannel", mapOf("channelId" to channelId)))
        assertNotEquals(0, trailers(12)[2])
    }

    @Test
    fun missingArgumentsGetAnErrorReply() {
        // Without host, port and the other options, the plug-in replies with an error.
        assertThrows(AssertionError::class.java) { call("createChannel", mapOf("channelId" to channelId)) }
    }

    @Test
    fun shutdownClosesTheChannel() {
        channel(serve())
        assertNull(call("shutdownChannel", mapOf("channelId" to channelId)))
        assertNull(call("terminateChannel", mapOf("channelId" to channelId)))
        // After shutdown, startCall on the same channel id answers false.
        assertEquals(false, start(8, "/t.T/Unary", 0))
    }

    @Test
    fun retryOptionsFromDartRetryAnUnavailableCall() {
        // The retry policy as Dart sends it: up to three attempts on UNAVAILABLE, with the backoff
        // values given as strings in seconds.
        channel(serve(), "retryEnable" to true, "maxAttempts" to 3, "initialBackoff" to "0.1s", "maxBackoff" to "1s",
            "backoffMultiplier" to 2, "retryableStatusCodes" to listOf("UNAVAILABLE"))
        // The flaky call fails once, is retried, and then passes the normal unary checks.
        unaryReturnsReversed(9, "flaky")
        assertEquals(2, attempts.get())
    }

    @Test
    fun timeoutOptionEndsACallAtItsDeadline() {
        channel(serve())
        // Nothing is written on this bidi call, so it stays open until its timeout ends it.
        start(10, "/t.T/Bidi", 2, timeout = 1)
        assertEquals(Status.Code.DEADLINE_EXCEEDED.value(), trailers(10)[2])
    }

    @Test
    fun gzipOptionOnlyWhenAsked() {
        // buildCallOptions sets the gzip compressor only when compressionGzip is true.
        assertEquals("gzip", CallConfigs.buildCallOptions(mapOf("compressionGzip" to true, "timeout" to 0)).compressor)
        assertNull(CallConfigs.buildCallOptions(mapOf("compressionGzip" to false, "timeout" to 0)).compressor)
    }

    companion object {
        /**
         * Shared across test instances, because JUnit makes a new instance for each test.
         */
        private val ids = AtomicInteger()
    }
}
