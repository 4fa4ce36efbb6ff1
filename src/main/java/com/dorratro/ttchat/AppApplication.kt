/*
 * Application subclass that starts the Sensors Analytics SDK once the main process is ready,
 * setting a server URL and which app events are tracked automatically.
 */
package com.dorratro.ttchat

import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import app.shell.ProvideApplication
import app.util.FlavorUtils

class AppApplication : ProvideApplication() {
    private val internalFlavor by lazy { FlavorUtils.isInternalFlavor(this) }
    /**
     * Main-process status here is the internal-flavor check, computed once lazily.
     */
    override fun isMainProcess() = internalFlavor

    override fun onMainProcessReady() {
        super.onMainProcessReady()

        initSensorsData()
    }

    fun initSensorsData() {
        // The internal flavor reports to project default and any other flavor to project
        // production, appended as a query string to the configured server URL.
        val saServerUrl = if (isMainProcess()) {
            getString(R.string.sa_server_url) + "?project=default"
        } else {
            getString(R.string.sa_server_url) + "?project=production"
        }

        val configOptions = SAConfigOptions(saServerUrl)
        configOptions.enableJavaScriptBridge(true)
        configOptions.setAutoTrackEventType(
            SensorsAnalyticsAutoTrackEventType.APP_START or SensorsAnalyticsAutoTrackEventType.APP_END or
                SensorsAnalyticsAutoTrackEventType.APP_CLICK or SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN
        )
        // SDK logging is on only for the internal flavor.
        configOptions.enableLog(isMainProcess())
        SensorsDataAPI.startWithConfigOptions(this, configOptions)
    }
}
