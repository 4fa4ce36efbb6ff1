/*
 * Adapts an Android Button to ActionButtonWidget, switching it between VISIBLE and GONE and
 * sending its clicks to a Kotlin callback.
 */
package org.cocos2dx.lib

import android.view.View
import android.widget.Button

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

internal class AndroidActionButton(
    private val mButton: Button
): ActionButtonWidget {
    override fun hide() {
        mButton.visibility = View.GONE
    }

    override fun setOnClickListener(listener: () -> Unit) {
        mButton.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View?) {
                // The callback runs before the Sensors Data click tracking, so an exception thrown
                // in it skips the tracking.
                listener()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })
    }

    override fun setText(text: String) {
        mButton.text = text
    }

    override fun show() {
        mButton.visibility = View.VISIBLE
    }
}
