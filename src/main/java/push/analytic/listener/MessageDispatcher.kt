/*
 * Passes each PushData to every added listener in the order they were added; there is no way to
 * remove a listener.
 */
package push.analytic.listener

import push.analytic.data.PushData

class MessageDispatcher : MessageListener {
    private val listeners = mutableListOf<MessageListener>()
    override fun onMessage(data: PushData) {
        listeners.forEach { it.onMessage(data) }
    }

    fun addListener(listener: MessageListener) {
        listeners.add(listener)
    }
}
