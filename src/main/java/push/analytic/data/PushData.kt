/*
 * Holds a push message's content map and four integer status fields, and converts them to and from
 * WorkManager Data so they can travel as worker input. toWorkData writes the map as JSON under
 * "notification" and each integer under a fixed key, and fromWorkData reverses this.
 */
package push.analytic.data

import androidx.work.Data
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

data class PushData(
    val contentMap: Map<String, Any?>,
    val msgFrom: Int,
    val msgType: Int,
    val lifeStatus: Int,
    val foregroundStatus: Int
) {
    companion object {

        /**
         * Convert work data to push data
         * @param inputData Work data
         */
        fun fromWorkData(inputData: Data): PushData? {
            val gson = Gson()
            // A local TypeToken subclass keeps the generic Map type, so Gson reads the JSON as a
            // map and not as a raw object.
            class ContentMapToken : TypeToken<Map<String, Any?>>()
            val type = ContentMapToken().type
            // Input without a "notification" string yields null, so callers must handle a missing
            // message.
            val content = inputData.getString("notification") ?: return null
            // Gson reads JSON numbers inside an Any-typed map as Double, so an integer 3 stored by
            // toWorkData comes back as 3.0.
            val contentMap = gson.fromJson<Map<String, Any?>>(content, type)
            return PushData(
                contentMap,
                inputData.getInt("msg_from", 1),
                inputData.getInt("msg_type", 1),
                inputData.getInt("life_status", 1),
                inputData.getInt("foreground", 0)
            )
        }
    }

    /**
     * Convert the push message to a workdata that can be processed by WorkManger
     *
     */
    fun toWorkData(): Data {
        class NotificationMapToken : TypeToken<Map<String, Any?>>()

        return Data.Builder()
            .put(
                "notification",
                Gson().toJson(contentMap, NotificationMapToken().type)
            )
            .put("msg_from", msgFrom)
            .put("msg_type", msgType)
            .put("foreground", foregroundStatus)
            .put("life_status", lifeStatus)
            .build()
    }
}
