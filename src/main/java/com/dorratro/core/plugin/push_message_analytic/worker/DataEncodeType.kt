/*
 * Encoding choices for payload data, with Gson names fixed; DataConfig defaults to BASE64.
 */
package com.dorratro.core.plugin.push_message_analytic.worker

import com.google.gson.annotations.SerializedName

/**
 * 编码方式
 */
enum class DataEncodeType {
    @SerializedName("NONE")
    NONE,// 普通
    @SerializedName("BASE64")
    BASE64
}
