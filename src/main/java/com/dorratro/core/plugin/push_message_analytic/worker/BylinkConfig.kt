/*
 * Groups server, data-handling and client settings with free-form device attributes.
 */
package com.dorratro.core.plugin.push_message_analytic.worker

data class BylinkConfig(
    val serverConfig: ServerConfig,
    val dataConfig: DataConfig,
    val clientInfo: ClientInfo,
    val deviceInfo: Map<String, Any>
)
