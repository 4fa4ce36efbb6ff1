/*
 * Turns an option map into gRPC settings: per-call CallOptions with optional gzip and a deadline,
 * and a default service config that gives every method of a channel one retry policy.
 */
package app.coroutine

import io.grpc.CallOptions
import io.grpc.Codec
import java.util.concurrent.TimeUnit

object CallConfigs {
    fun buildCallOptions(options: Map<*, *>): CallOptions {
        var callOptions = CallOptions.DEFAULT

        val compressionGzip = options["compressionGzip"] as Boolean
        if (compressionGzip) {
            callOptions = callOptions.withCompression(Codec.Gzip().messageEncoding)
        }

        // Seconds; 0 or less sets no deadline, e.g. 30 gives a deadline 30 s after these options
        // are built.
        val timeout = options["timeout"] as Int
        if (timeout > 0) {
            callOptions = callOptions.withDeadlineAfter(timeout.toLong(), TimeUnit.SECONDS)
        }
        return callOptions
    }

    // Build service config for retry policy
    fun buildServiceConfig(options: Map<*, *>): MutableMap<String, Any> {
        val retryPolicy = HashMap<String, Any>()
        // Numbers go in as Double, the type grpc-java's service-config parser produces from JSON.
        retryPolicy["maxAttempts"] = (options["maxAttempts"] as Number).toDouble()
        retryPolicy["initialBackoff"] = options["initialBackoff"] as String
        retryPolicy["maxBackoff"] = options["maxBackoff"] as String
        retryPolicy["backoffMultiplier"] = (options["backoffMultiplier"] as Number).toDouble()
        retryPolicy["retryableStatusCodes"] = options["retryableStatusCodes"] as Collection<*>
        val method = HashMap<String, Any>()
        // An empty service name makes this method config the default for all methods.
        method["service"] = ""
        val methodConfig = HashMap<String, Any>()
        methodConfig["name"] = listOf(method)
        methodConfig["retryPolicy"] = retryPolicy

        val serviceConfig = HashMap<String, Any>()
        serviceConfig["methodConfig"] = listOf(methodConfig)
        return serviceConfig
    }

}
