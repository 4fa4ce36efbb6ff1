package com.dorratro.core.plugin.push_message_analytic.worker

/**
 * 数据处理相关的配置
 */
data class DataConfig(
    var compressType: DataCompressType,// 数据压缩方式
    val encodeType: DataEncodeType = DataEncodeType.BASE64,// 数据编码方式
    val elementIdPrefix: String,// 元素id前缀
    val lowerCase: Boolean = true,// 是否小写
    val proxyVersion: Int // 消息代理数据格式的版本
)
