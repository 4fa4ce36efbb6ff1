/*
 * Reports push-message arrivals to the SensorsDataAPI analytics SDK and skips message ids seen
 * recently. A Storage helper keeps the SDK config, user id and common properties both in shared
 * preferences and in companion fields shared by every instance, each guarded by its own lock.
 * While the reporter is uninitialized, each message first loads the config, sets up the SDK and
 * logs the user in. Tracking goes ahead only if that setup left the reporter initialized.
 */
package push.analytic.data

import android.content.Context
import android.content.SharedPreferences
import androidx.collection.LruCache
import com.google.gson.Gson
import com.dorratro.core.plugin.push_message_analytic.worker.BylinkConfig
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import app.dispatch.log.Logger
import org.json.JSONException
import org.json.JSONObject
import push.analytic.listener.MessageListener
import push.analytic.plugin.AppContext

class ShenceReporter : MessageListener {

    /**
     * Remembers the last 200 message ids; an id pushed out by newer ones counts as new again.
     */
    private val dedupCache = LruCache<String, String>(200)

    @Synchronized
    override fun onMessage(data: PushData) {

        // The data entry must be a map; a missing entry makes this cast throw before the duplicate
        // check runs.
        val payload = data.contentMap["data"] as Map<String, Any?>
        if (isDuplicate(data.contentMap["messageId"])) return
        // Setup is retried on every message while initialized stays false; loadConfig returns the
        // cached config after its first read, so a blank server URL keeps failing until saveConfig
        // supplies a new config.
        if (!initialized) {
            storage.loadConfig()
            storage.initSensors()
            storage.loginUser(storage.loadUserId())
        }
        if (!isReady()) return
        val params = mutableMapOf(
            "push_type" to payload["push_type"].toString(),
            "push_id" to (payload["seq"]?.toString() ?: ""),
            "platform" to data.msgFrom,
            "ext_state" to data.foregroundStatus.toString(),
            "state" to data.lifeStatus,
            "ety" to "svr_info",
            "\$element_id" to "app_sys_push_arrival",
            "seq" to sequence,
            "pid" to Thread.currentThread().id
        )
        // Wraps the counter: after an event sent with seq 65535, the next one is sent with 0.
        sequence = (sequence + 1) % 65536
        track("app_sys_push_arrival", params)
    }

    fun isReady(): Boolean {
        if (!initialized) {
            Logger.info("ShenceReporter", "ShenceReporter no init")
        }
        return initialized
    }

    /**
     * Returns false the first time an id is seen and true for repeats, refreshing the id's place
     * in the cache either way; ids are keyed by toString, so a null id becomes the key "null".
     */
    fun isDuplicate(msgId: Any?): Boolean {
        if (dedupCache.get(msgId.toString()).isNullOrBlank()) {
            dedupCache.put(msgId.toString(), msgId.toString())
            return false
        }
        dedupCache.put(msgId.toString(), msgId.toString())
        return true
    }

    /**
     * Any exception while building or sending the event is printed and swallowed, so a failed
     * event is simply lost.
     */
    fun track(trackId: String, params: Map<String, Any?>) {
        try {
            val properties = JSONObject()
            params.forEach { entry ->
                properties.put(entry.key, entry.value)
            }
            SensorsDataAPI.sharedInstance().track(trackId, properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class Storage {
        fun loadConfig(): BylinkConfig {
            synchronized(configLock) {
                // Preferences are read only while config is null; an absent or blank entry
                // installs a config parsed from "{}" and leaves the reporter uninitialized.
                if (config == null) {
                    val str = getPrefs().getString("track_shence_key_config", "")
                    if (str.isNullOrBlank()) {
                        initialized = false
                        config = Gson().fromJson("{}", BylinkConfig::class.java)
                    } else {
                        config = Gson().fromJson(str, BylinkConfig::class.java)
                        initialized = true
                    }
                }
                return config!!
            }
        }

        fun saveConfig(cfg: BylinkConfig) {
            synchronized(configLock) {
                config = cfg
                // Saving marks the reporter initialized at once, before initSensors has checked
                // the server URL.
                initialized = true
                val json = Gson().toJson(cfg)
                val editor = getPrefs().edit()
                editor.putString("track_shence_key_config", json)
                editor.apply()
            }
        }

        fun saveUserId(id: String?) {
            synchronized(userLock) {
                userId = id
                val editor = getPrefs().edit()
                editor.putString("track_shence_key_user", id)
                editor.apply()
            }
        }

        fun loadUserId(): String? {
            synchronized(userLock) {
                if (userId == null) {
                    // An absent preference yields the default, which is then cached, so later
                    // calls skip preferences.
                    userId = getPrefs().getString("track_shence_key_user", "")
                }
                return userId
            }
        }

        fun loadCommonParams(): Map<String, Any> {
            synchronized(commonParamsLock) {
                // An empty map counts as not loaded, so an empty saved set is re-read from
                // preferences on each call.
                if (commonParams.isEmpty()) {
                    val str = getPrefs().getString("track_shence_key_common_params", "{}")
                    commonParams = Gson().fromJson(str, MutableMap::class.java) as Map<String, Any>
                }
                return commonParams
            }
        }

        fun saveCommonParams(params: Map<String, Any>) {
            synchronized(commonParamsLock) {
                commonParams = params
                val editor = getPrefs().edit()
                editor.putString("track_shence_key_common_params", Gson().toJson(params))
                editor.apply()
            }
        }

        fun initSensors(debug: Boolean = false) {
            val serverUrl = loadConfig().serverConfig.serverUrl
            // A blank URL clears initialized and skips SDK setup, so onMessage will not track.
            if (serverUrl.isBlank()) {
                Logger.error("ShenceReporter", "init: serverUrl is null")
                initialized = false
                return
            }
            initialized = true
            SensorsDataAPI.sharedInstance().setServerUrl(serverUrl)
            if (debug) {
                SensorsDataAPI.sharedInstance().enableLog(true)
            }
            // 注册公共属性
            try {
                val params = JSONObject()
                val commonParams = loadCommonParams()
                commonParams.forEach { entry ->
                    params.put(entry.key, entry.value)
                }
                SensorsDataAPI.sharedInstance().registerSuperProperties(params)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            trackInstall()
        }

        fun loginUser(userId: String?) {
            // Only ids longer than ten characters that are not "0" are passed to login; any other
            // id is ignored without logging.
            if (userId != null &&
                userId.isNotEmpty() &&
                userId != "0" &&
                userId.length > 10
            ) {
                SensorsDataAPI.sharedInstance().login(userId)
            }
        }

        fun getPrefs(): SharedPreferences =
            AppContext.getApplicationContext().getSharedPreferences("com.dorratro.android.push.message.analytic", Context.MODE_PRIVATE)

        fun trackInstall() {
            try {
                val obj = JSONObject()
                SensorsDataAPI.sharedInstance().trackAppInstall(obj)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {

        val storage = Storage()

        private val configLock = Any()

        private val userLock = Any()

        private val commonParamsLock = Any()

        private var initialized = false

        private var commonParams: Map<String, Any> = LinkedHashMap()

        private var sequence = 1

        private var config: BylinkConfig? = null

        private var userId: String? = null
    }
}
