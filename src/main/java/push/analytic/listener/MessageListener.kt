/*
 * Callback that receives a PushData; MessageDispatcher implements it to fan calls out.
 */
package push.analytic.listener

import push.analytic.data.PushData

interface MessageListener {

    fun onMessage(data: PushData)
}
