package com.dorratro.ttchat

import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import app.shell.ProvideApplication
import app.util.FlavorUtils

class AppApplication : ProvideApplication() {
    private val debugFlag by lazy { FlavorUtils.isInternalFlavor(this) }
    override fun isMainProcess() = debugFlag

    override fun onMainProcessReady() {
        super.onMainProcessReady()

        initSensorsData()
    }

    fun initSensorsData() {
        val saServerUrl = if (isMainProcess()) {
            getString(R.string.sa_server_url) + "?project=default"
        } else {
            getString(R.string.sa_server_url) + "?project=production"
        }

        val configOptions = SAConfigOptions(saServerUrl)
        configOptions.enableJavaScriptBridge(true)
        // bit flags of the auto-tracked event types
        configOptions.setAutoTrackEventType(15)
        configOptions.enableLog(isMainProcess())
        SensorsDataAPI.startWithConfigOptions(this, configOptions)
    }
}
