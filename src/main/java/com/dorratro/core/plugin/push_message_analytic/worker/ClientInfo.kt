package com.dorratro.core.plugin.push_message_analytic.worker

/**
 * 客户端信息
 */
data class ClientInfo(
    val appName: String,
    val appVersion: String,
    val appBuildNumber: String,
    val appPackageName: String
)
