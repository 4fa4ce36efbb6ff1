/*
 * Compression choices for payload data; SerializedName fixes each constant's Gson name.
 */
package com.dorratro.core.plugin.push_message_analytic.worker

import com.google.gson.annotations.SerializedName

/**
 * 数据的压缩方式
 */
enum class DataCompressType {
    @SerializedName("NONE")
    NONE,// 无
    @SerializedName("ZLIB")
    ZLIB,// ZLIB
    @SerializedName("GZIP")
    GZIP// GZIP
}
