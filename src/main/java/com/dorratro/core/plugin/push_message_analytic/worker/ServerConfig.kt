/*
 * Holds the keys, URL, path and scope used to reach one server.
 */
package com.dorratro.core.plugin.push_message_analytic.worker

data class ServerConfig(
        val secretKey: String,
        val accessKey: String,
        val serverUrl: String,
        val serverPath: String,
        val serverScope: String
)
