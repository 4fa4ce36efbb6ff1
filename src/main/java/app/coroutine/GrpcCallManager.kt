/*
 * Keeps gRPC channels and in-flight calls keyed by integer ids and drives them with raw byte
 * payloads. createChannel builds an OkHttp or Cronet channel under a channelId. startCall opens a
 * unary, server-streaming or bidi call on it and stores the call in the map for its kind under
 * callId. Its CallListener forwards headers, each message and the trailers to ChannelSender tagged
 * with that callId; writeData, closeCall and cancelCall then act on the stored call. initEngine
 * must run before any Cronet channel, and a channel must exist before calls start on it.
 */
package app.coroutine

import android.content.Context
import com.google.common.io.BaseEncoding
import app.ssl.SslContextHelper
import app.dispatch.log.Logger
import io.grpc.ClientCall
import io.grpc.InsecureChannelCredentials
import io.grpc.ManagedChannel
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import io.grpc.Status
import io.grpc.cronet.CronetChannelBuilder
import io.grpc.okhttp.OkHttpChannelBuilder
import io.grpc.okhttp.SslSocketFactoryChannelCredentials
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory
import org.chromium.net.ExperimentalCronetEngine

object GrpcCallManager {

    /**
     * Filled by createChannel and emptied by shutdownChannel and terminateChannel; a removed id
     * can be created again.
     */
    private val channels = HashMap<Int, ManagedChannel>()
    /**
     * Call maps are concurrent because CallListener callbacks, run on gRPC's executor threads,
     * read and remove entries while other methods change them.
     */
    private val unaryCalls = ConcurrentHashMap<Int, ClientCall<ByteArray, ByteArray>>()
    private val serverStreamCalls = ConcurrentHashMap<Int, ClientCall<ByteArray, ByteArray>>()
    private val bidiCalls = ConcurrentHashMap<Int, ClientCall<ByteArray, ByteArray>>()
    private val cancelledCalls = ConcurrentHashMap<Int, Boolean>()
    /**
     * Set only by initEngine; a Cronet createChannel before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var engine: ExperimentalCronetEngine


    /**
     * Passes payloads through unchanged, so encoding and decoding are left to whoever supplies and
     * receives the bytes; a null stream parses to an empty array.
     */
    object ByteArrayMarshaller : MethodDescriptor.Marshaller<ByteArray> {
        override fun parse(stream: InputStream?): ByteArray {
            return stream?.readBytes() ?: byteArrayOf()
        }

        override fun stream(value: ByteArray): InputStream {
            return value.inputStream()
        }
    }

    /**
     * CallListener provides callbacks for call-related operations
     */
    class CallListener(val callId: Int, val callIsStream: Boolean) :
        ClientCall.Listener<ByteArray?>() {
        /**
         * Sends a String map even when there are no headers, in which case it is empty.
         */
        override fun onHeaders(headers: Metadata?) {
            val metaData = HashMap<String, String>()
            headers?.keys()?.forEach { key ->
                try {
                    // By gRPC convention, keys ending in -bin carry binary values, and Key.of
                    // rejects such keys with the ASCII marshaller. They are therefore read as
                    // bytes and base64-encoded to fit the String map.
                    if (key.endsWith("-bin")) {
                        val binaryValue = headers.get(
                            Metadata.Key.of(
                                key, Metadata.BINARY_BYTE_MARSHALLER
                            )
                        ) as ByteArray
                        metaData[key] = BaseEncoding.base64().encode(binaryValue) ?: ""
                    } else {
                        metaData[key] =
                            headers.get(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER)) ?: ""
                    }
                } catch (e: Exception) {
                    // A key that fails to read is logged and left out; the other keys are still
                    // sent.
                    Logger.w("GrpcCall", "CallResponse onHeaders metaData warning: $e")
                }
            }
            ChannelSender.sendHeaders(callId, metaData)
        }

        override fun onMessage(message: ByteArray?) {
            ChannelSender.sendMessage(callId, message ?: byteArrayOf())

            // Request the next message if it's a stream call
            serverStreamCalls[callId]?.request(1)
            // Only one message is requested at a time, so the next arrives after this one is
            // handed on. Unary calls sit in neither map and get no extra request, and once onClose
            // removes the entry, requests stop.
            bidiCalls[callId]?.request(1)
        }

        /**
         * Trailers are converted the same way as headers.
         */
        override fun onClose(status: Status?, trailers: Metadata?) {
            val metaData = HashMap<String, String>()
            trailers?.keys()?.forEach { key ->
                try {
                    if (key.endsWith("-bin")) {
                        val binaryValue = trailers.get(
                            Metadata.Key.of(
                                key, Metadata.BINARY_BYTE_MARSHALLER
                            )
                        ) as ByteArray
                        metaData[key] = BaseEncoding.base64().encode(binaryValue) ?: ""
                    } else {
                        metaData[key] =
                            trailers.get(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER))
                                ?: ""
                    }
                } catch (e: Exception) {
                    Logger.w("GrpcCall", "CallResponse onClose metaData warning: $e")
                }
            }

            // A null status is reported as code 0 with an empty message; a missed deadline, for
            // example, arrives as 4 (DEADLINE_EXCEEDED).
            val statusCode = status?.code?.value() ?: 0
            val statusMessage = status?.description ?: ""
            // Stream entries are dropped before the trailers go out, so later close or cancel
            // calls find nothing; unary entries are removed by writeData, closeCall and cancelCall
            // instead.
            serverStreamCalls.remove(callId)
            bidiCalls.remove(callId)
            ChannelSender.sendTrailers(callId, metaData, statusCode, statusMessage)
        }
    }

    /**
     * Cancel a gRPC call
     */
    fun cancelCall(callId: Int) {
        try {
            unaryCalls[callId]?.cancel("Cancelled by client.", null)
            serverStreamCalls[callId]?.cancel("Cancelled by client.", null)
            bidiCalls[callId]?.cancel("Cancelled by client.", null)

        } catch (e: Exception) {
            Logger.d("GrpcCall", "cancelCall error: ", e)
        } finally {
            // Runs even when cancel throws, so the id is cleared from every map, cancelledCalls
            // included.
            unaryCalls.remove(callId)
            serverStreamCalls.remove(callId)
            bidiCalls.remove(callId)
            cancelledCalls.remove(callId)
        }
    }

    /**
     * Close a gRPC call
     */
    fun closeCall(callId: Int) {
        try {
            // Half-closes only the first ready call found for the id. The return inside apply
            // leaves closeCall, yet the finally block still runs, and a call that is not ready is
            // not half-closed.
            unaryCalls[callId]?.apply {
                if (isReady) {
                    halfClose()
                    return
                }
            }

            serverStreamCalls[callId]?.apply {
                if (isReady) {
                    halfClose()
                    return
                }
            }

            bidiCalls[callId]?.apply {
                if (isReady) {
                    halfClose()
                    return
                }
            }
        } catch (e: Exception) {
            Logger.d("GrpcCall", "closeCall error: ", e)
        } finally {
            // stream calls stay until they close, so that onMessage keeps requesting the rest
            unaryCalls.remove(callId)
            cancelledCalls.remove(callId)
        }
    }

    /**
     * Create a gRPC channel with the given options
     */
    fun createChannel(options: Map<*, *>): Boolean {
        // These casts are not caught here, so a missing or mistyped option throws to the caller.
        val channelId = options["channelId"] as Int
        // A channelId already present returns true; the new options are ignored until the old
        // channel is removed.
        if (channels.containsKey(channelId)) {
            return true
        }
        val host = options["host"] as String
        val port = options["port"] as Int
        val transportCronet = options["transportCronet"] as Boolean
        val authority = options["authority"] as String
        val userAgent = options["userAgent"] as String
        val idleTimeout = options["idleTimeout"] as Int
        val tlsEnable = options["TLSEnable"] as Boolean

        // Credentials go only to the OkHttp builder; the Cronet builder uses the shared engine.
        val credentials = if (tlsEnable) {
            SslSocketFactoryChannelCredentials.create(buildSslSocketFactory(options))
        } else {
            InsecureChannelCredentials.create()
        }
        val channelBuilder = if (transportCronet) {
            CronetChannelBuilder.forAddress(
                host, port, engine
            )
        } else {
            OkHttpChannelBuilder.forAddress(
                host, port, credentials
            )
        }

        // Configure channel
        if (authority.isNotEmpty()) {
            channelBuilder.overrideAuthority(authority)
        }

        if (userAgent.isNotEmpty()) {
            channelBuilder.userAgent(userAgent)
        }

        if (idleTimeout > 0) {
            // Seconds; 0 or less keeps the builder's default.
            channelBuilder.idleTimeout(idleTimeout.toLong(), TimeUnit.SECONDS)
        }
        // Configure retry settings
        val retryEnable = options["retryEnable"] as Boolean
        if (retryEnable) {
            // The policy applies to every method on the channel unless name resolution supplies
            // its own service config.
            channelBuilder.defaultServiceConfig(CallConfigs.buildServiceConfig(options)).enableRetry()
        } else {
            channelBuilder.disableRetry()
        }

        val channel = channelBuilder.build()
        channels[channelId] = channel
        return true
    }

    /**
     * Uses a client certificate only when both key and chain bytes are given; if either is absent,
     * the platform default factory is returned.
     */
    private fun buildSslSocketFactory(map: Map<*, *>): SSLSocketFactory {
        val credentialsKey = map["credentialsKey"] as ByteArray?
        val certificatesChain = map["certificatesChain"] as ByteArray?
        if (credentialsKey != null && certificatesChain != null) {
            return SslContextHelper.createSslContext(
                null,
                ByteArrayInputStream(certificatesChain),
                ByteArrayInputStream(credentialsKey)
            ).socketFactory
        } else {
            return SSLSocketFactory.getDefault() as SSLSocketFactory
        }
    }

    fun initEngine(applicationContext: Context) {
        // Each call replaces the engine; only channels created afterwards use the new one.
        this.engine = ExperimentalCronetEngine.Builder(applicationContext).enableHttp2(
            true
        )
            .enableQuic(true).build()
    }

    /**
     * Shutdown a gRPC channel
     */
    fun shutdownChannel(options: Map<*, *>) {
        try {
            val channelId = options["channelId"] as Int
            // Graceful shutdown: running calls may finish while new ones are refused. The id is
            // freed at once, and unknown ids are ignored.
            channels[channelId]?.apply {
                shutdown()
                channels.remove(channelId)
            }
        } catch (e: Exception) {
            Logger.d("GrpcCall", "shutdownChannel error: ", e)
        }
    }

    /**
     * Start a gRPC call
     * @param options The call options
     * @param callType 1: Server stream, 2: Bidi stream, any other value: Unary
     */
    fun startCall(options: Map<*, *>, callType: Int): Boolean {
        // These casts sit outside the try, so a missing channelId or callId throws instead of
        // returning false; an unknown channelId skips the block and returns false.
        val channelId = options["channelId"] as Int
        val callId = options["callId"] as Int
        try {
            channels[channelId]?.let { channel ->
                val path = (options["path"] as String).removePrefix("/")
                val metadata = options["metadata"] as Map<String, String>
                val metadataObj = Metadata()
                // Every value is sent as ASCII. A key ending in -bin, or one with characters not
                // allowed in header names, makes Key.of throw, and the catch turns that into
                // false.
                metadata.keys.forEach { key ->
                    metadataObj.put(
                        Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER), metadata[key]
                    )
                }

                when (callType) {
                    1 -> { // Server stream call
                        val methodDescriptor = MethodDescriptor.newBuilder<ByteArray, ByteArray>()
                            .setType(MethodDescriptor.MethodType.SERVER_STREAMING)
                            .setFullMethodName(path).setRequestMarshaller(ByteArrayMarshaller)
                            .setResponseMarshaller(ByteArrayMarshaller).build()

                        val call = channel.newCall(
                            methodDescriptor, CallConfigs.buildCallOptions(options)
                        )
                        // start must precede request and sendMessage, which grpc-java refuses on
                        // an unstarted call.
                        call.start(
                            CallListener(callId, true), metadataObj
                        )
                        // Asks only for the first response; onMessage requests each following one.
                        call.request(1)
                        serverStreamCalls[callId] = call
                    }

                    2 -> { // Bidi stream call
                        val methodDescriptor = MethodDescriptor.newBuilder<ByteArray, ByteArray>()
                            .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
                            .setFullMethodName(path).setRequestMarshaller(ByteArrayMarshaller)
                            .setResponseMarshaller(ByteArrayMarshaller).build()

                        val call = channel.newCall(
                            methodDescriptor, CallConfigs.buildCallOptions(options)
                        )
                        call.start(
                            CallListener(callId, true), metadataObj
                        )
                        call.request(1)
                        bidiCalls[callId] = call
                    }

                    else -> { // Unary call
                        val methodDescriptor = MethodDescriptor.newBuilder<ByteArray, ByteArray>()
                            .setType(MethodDescriptor.MethodType.UNARY).setFullMethodName(
                                path
                            ).setRequestMarshaller(ByteArrayMarshaller)
                            .setResponseMarshaller(ByteArrayMarshaller).build()

                        val call = channel.newCall(
                            methodDescriptor, CallConfigs.buildCallOptions(options)
                        )
                        call.start(
                            CallListener(callId, false), metadataObj
                        )
                        call.request(2)
                        // Stored only after start; writeData later sends the single request and
                        // drops this entry.
                        unaryCalls[callId] = call
                    }
                }
                return true
            }
        } catch (e: Exception) {
            Logger.d("GrpcCall", "startCall error: ", e)
            // Clears any entry stored before the failure, so the id does not point at a
            // half-set-up call.
            unaryCalls.remove(callId)
            serverStreamCalls.remove(callId)
            bidiCalls.remove(callId)
        }
        return false
    }

    /**
     * Terminate a gRPC channel
     */
    fun terminateChannel(options: Map<*, *>) {
        try {
            val channelId = options["channelId"] as Int
            channels[channelId]?.apply {
                // Cancels running calls, whose listeners then get onClose, and waits up to one
                // second. The entry is removed whether or not termination finished, but an
                // interruption while waiting leaves it in the map.
                shutdownNow()
                awaitTermination(1, TimeUnit.SECONDS)
                channels.remove(channelId)
            }
        } catch (e: Exception) {
            Logger.d("GrpcCall", "terminateChannel error: ", e)
        }
    }

    /**
     * Write data to a gRPC call
     */
    fun writeData(callId: Int, data: ByteArray) {
        try {
            // Checks the unary, then the server-stream, then the bidi map; an id in none of them
            // is ignored.
            if (unaryCalls.containsKey(callId)) {
                unaryCalls[callId]?.apply {
                    // A unary request is one message, so halfClose follows and the entry is
                    // dropped; the response still arrives through CallListener.
                    sendMessage(data)
                    halfClose()
                }
                unaryCalls.remove(callId)
            } else if (serverStreamCalls.containsKey(callId)) {
                serverStreamCalls[callId]?.apply {
                    // The entry stays so onMessage keeps requesting responses until onClose.
                    sendMessage(data)
                    halfClose()
                }
            } else if (bidiCalls.containsKey(callId)) {
                bidiCalls[callId]?.run {
                    // No half-close here, so more writes can follow; closeCall ends the sending
                    // side.
                    sendMessage(data)
                    cancelledCalls[callId] = true
                }
            }
        } catch (e: Exception) {
            Logger.d("GrpcCall", "writeData error: ", e)
        }
    }
}
