/*
 * Builds the ongoing notification that reopens the app. buildNotification reads the shared
 * notifyInfo and points the app's launch intent at its action and argument. It wraps that intent
 * in a PendingIntent, passing each step to PushAutoTrackHelper. It then makes sure the
 * low-importance channel exists and builds a notification the user cannot clear.
 */
package foregroundservice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.dorratro.fs.R
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper

internal object NotificationHelper {

    /**
     * Read afresh on every build, so a new value shows only in notifications built after the
     * assignment.
     */
    var notifyInfo = NotifyInfo()

    /**
     * Returns the same fixed id on every API level; below Android O no channel object exists and
     * only the id is returned.
     */
    private fun createNotificationChannel(context: Context): String {
        val channelId = "channel_id_other"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = context.getString(R.string.notification_channel_other)
            val channelImportance = NotificationManager.IMPORTANCE_LOW
            val notificationChannel = NotificationChannel(channelId, channelName, channelImportance).apply {
                lightColor = Color.BLUE
                setLockscreenVisibility(Notification.VISIBILITY_SECRET)
                description = context.getString(R.string.notification_channel_other_desc)
                // Uri.EMPTY as the sound, together with disabled vibration, keeps this channel
                // silent.
                setSound(Uri.EMPTY, Notification.AUDIO_ATTRIBUTES_DEFAULT)
                enableVibration(false)
            }

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }
        return channelId
    }

    fun buildNotification(context: Context): Notification {
        // An app without a launch activity gets an empty Notification instead of an exception.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: return Notification()

        launchIntent.action = notifyInfo.action
        launchIntent.putExtra("action_arg", notifyInfo.actionArgs)


        val title = notifyInfo.title
        val text = notifyInfo.content

        // NEW_TASK allows starting from outside an Activity; CLEAR_TOP returns to an existing
        // instance of the target instead of stacking a new one.
        launchIntent.flags =
            launchIntent.flags or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // FLAG_IMMUTABLE exists only from API 23, so older versions pass FLAG_UPDATE_CURRENT
        // alone; in both branches UPDATE_CURRENT replaces the extras of a matching PendingIntent.
        val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The millisecond clock truncated to Int serves as the request code, so builds in
            // different milliseconds get distinct PendingIntents; both hooks receive the same id,
            // intent and flags as getActivity.
            val intentId = System.currentTimeMillis().toInt()
            PushAutoTrackHelper.hookIntentGetActivity(
                context,
                intentId,
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            PendingIntent.getActivity(
                context,
                intentId,
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            ).also { hookPendingIntent ->
                PushAutoTrackHelper.hookPendingIntentGetActivity(
                    hookPendingIntent,
                    context,
                    intentId,
                    launchIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
        } else {
            val intentId = System.currentTimeMillis().toInt()
            PushAutoTrackHelper.hookIntentGetActivity(
                context,
                intentId,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            PendingIntent.getActivity(
                context,
                intentId,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            ).also { hookPendingIntent ->
                PushAutoTrackHelper.hookPendingIntentGetActivity(
                    hookPendingIntent,
                    context,
                    intentId,
                    launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
        }

        val channelId = createNotificationChannel(context)
        return NotificationCompat.Builder(context, channelId).run {
            setPriority(4)
            setContentIntent(pendingIntent)
            setContentTitle(title)
            setContentText(text)
            setSmallIcon(R.mipmap.ic_launcher)
            // Flags are assigned, not combined, so the result carries exactly ONGOING_EVENT and
            // NO_CLEAR and cannot be swiped away.
            build().apply {
                this.flags = Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR
            }
        }

    }
}
