package com.dorratro.tt.websockets

/**
 * Callbacks run while TWebSocketNativeListener holds its map lock, so a slow handler delays events
 * for every socket.
 */
interface ITWebSocketNativeListener {
    /**
     * 收到消息。需重载并处理业务逻辑。
     * @param buffer 消息正文
     */
    fun onMessage(buffer: ByteArray)

    /**
     * 连接已经建立时触发。需重载并处理业务逻辑。
     */
    fun onOpen()

    /**
     * 连接已经关闭时触发。需重载并处理业务逻辑。
     */
    fun onClose()

    /**
     * WebSockets连接出现一个错误被触发。需重载并处理业务逻辑。
     */
    fun onError()
}
