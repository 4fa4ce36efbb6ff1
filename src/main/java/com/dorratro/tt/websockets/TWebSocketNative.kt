package com.dorratro.tt.websockets

/**
 * WebSocket Android native 接口。
 */
object TWebSocketNative {
    /**
     * Created before the init block runs, because property initializers run in declaration order.
     */
    private val nativeListener = TWebSocketNativeListener()

    init {
        // The libraries load in this fixed order, with TTWebSocket last, before initListener
        // registers the callback object.
        System.loadLibrary("z")
        System.loadLibrary("mbedcrypto")
        System.loadLibrary("mbedtls")
        System.loadLibrary("mbedx509")
        System.loadLibrary("uv")
        System.loadLibrary("websockets")
        System.loadLibrary("TTWebSocket")
        // Registered only once; native callbacks for every socket go through this single object,
        // keyed by pointer.
        this.initListener(this.nativeListener)
    }

    /**
     * 移除指令对应的Listener。
     * @property webSocket WebSocket的指针
     */
    fun removeListener(webSocket: Long) = this.nativeListener.removeListener(webSocket)

    /**
     * 给指令增加Listener。
     * @property webSocket WebSocket的指针
     */
    fun setListener(webSocket: Long, listener: ITWebSocketNativeListener) {
        // Replaces any listener already registered for the same pointer; onClose removes the entry
        // by itself.
        this.nativeListener.addListener(webSocket, listener)
    }

    /**
     * 初始化写Native层CallBack到Java层的全局变量。
     */
    private external fun initListener(listener: TWebSocketNativeListener): Long
    /**
     * 主动关闭WebSocket。
     */
    external fun close(webSocket: Long)
    /**
     * 根据reason主动关闭WebSocket。
     */
    external fun closeReason(webSocket: Long, code: Int, reason: String)

    /**
     * 返回UDP协议名称。
     */
    external fun getTTUdpProtocol(): String
    /**
     * WebSocket是否已经关闭。
     * @return true：已关闭，false：尚未关闭
     */
    external fun isClosed(webSocket: Long): Boolean

    /**
     * WebSocket是否已经打开。
     * @return true：已打开，false：尚未打开
     */
    external fun isOpen(webSocket: Long): Boolean

    /**
     * 是否是UDP协议握手。
     * @return true：是UDP，false：是TCP
     */
    external fun isUdp(webSocket: Long): Boolean

    /**
     * 新建WebSocket实例。
     * @param url 连接URL
     * @param protocols 协议
     * @param caFilePath 证书文件路径
     * @return WebSocket的指针
     */
    external fun newObject(url: String, protocols: String, caFilePath: String): Long

    /**
     * 释放WebSocket。
     */
    external fun release(webSocket: Long)

    /**
     * 发送字节数组。
     * @param webSocket WebSocket的指针
     * @param byteArray 发送的字节数据
     * @param len 发送的长度
     */
    external fun sendByteArray(webSocket: Long, byteArray: ByteArray, len: Int)
    /**
     * 发送字符数组。
     * @param webSocket WebSocket的指针
     * @param charArray 发送的字符数据
     * @param len 发送的长度
     */
    external fun sendCharArray(webSocket: Long, charArray: CharArray, len: Int)
    /**
     * 发送字符串。
     * @param webSocket WebSocket的指针
     * @param message 发送的消息
     */
    external fun sendStr(webSocket: Long, message: String)
}
