/*
 * Routes callbacks from native code to per-socket listeners, keyed by the native socket handle.
 * Every map access holds the map's lock, so registration, removal and dispatch are serialised, and
 * listener callbacks run while that lock is held.
 */
package com.dorratro.tt.websockets

import androidx.collection.LongSparseArray

/**
 * 接收Native layer回调的Java层实现。
 */
class TWebSocketNativeListener {
    private val listenerMap = LongSparseArray<ITWebSocketNativeListener>()

    /**
     * 增加Listener。
     * @property webSocket WebSocket的指针
     * @property listener 监听器
     */
    fun addListener(webSocket: Long, listener: ITWebSocketNativeListener): Unit =
        synchronized(this.listenerMap) {
            this.listenerMap.put(webSocket, listener)
        }
    /**
     * 发生关闭。
     * @param webSocket WebSocket的指针
     */
    fun onClose(webSocket: Long): Unit = synchronized(this.listenerMap) {
        this.listenerMap.get(webSocket)?.onClose()

        // Close is terminal: the entry is dropped after notifying, so later events for that handle
        // find no listener.
        this.listenerMap.remove(webSocket)
    }
    /**
     * 发生错误。
     * @param webSocket WebSocket的指针
     */
    fun onError(webSocket: Long): Unit = synchronized(this.listenerMap) {
        // Errors notify but keep the listener registered.
        this.listenerMap.get(webSocket)?.onError()
    }
    /**
     * 接收消息。
     * @param webSocket WebSocket的指针
     * @param buffer 字节数组消息。
     */
    fun onMessage(webSocket: Long, buffer: ByteArray): Unit =
        synchronized(this.listenerMap) {
            // Events for an unknown handle are ignored.
            this.listenerMap.get(webSocket)?.onMessage(buffer)
        }

    /**
     * 发生打开。
     * @param webSocket WebSocket的指针
     */
    fun onOpen(webSocket: Long): Unit = synchronized(this.listenerMap) {
        this.listenerMap.get(webSocket)?.onOpen()
    }

    fun removeListener(webSocket: Long): Unit = synchronized(this.listenerMap) {
        this.listenerMap.remove(webSocket)
    }
}
