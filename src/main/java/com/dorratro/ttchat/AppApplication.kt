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
            "https://data.analytics.example/sa?project=default"
        } else {
            "https://data.analytics.example/sa?project=production"
        }

        val configOptions = SAConfigOptions(saServerUrl)
        configOptions.enableJavaScriptBridge(true)
        // bit flags of the auto-tracked event types
        configOptions.setAutoTrackEventType(15)
        configOptions.enableLog(isMainProcess())
        SensorsDataAPI.startWithConfigOptions(this, configOptions)
    }
}
