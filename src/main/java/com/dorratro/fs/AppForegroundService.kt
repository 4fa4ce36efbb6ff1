/*
 * Keeps the process alive by running this service in the foreground with a notification. Callers
 * use startKeepAlive or requestStop, which choose startService or startForegroundService by API
 * level. Both paths reach onCreate and onStartCommand, and each of these calls startForeground
 * with the same notification id. A stop request arrives as an ordinary start intent carrying
 * PROCESS_STOP_ACTION.
 */
package com.dorratro.fs

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder
import app.util.RomInfo.RomChecks
import app.dispatch.log.Logger
import foregroundservice.NotificationHelper
import app.file.util.BlankChecker
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper

class AppForegroundService() : Service() {
    /**
     * Every bind gets the same ServiceBinder, which adds nothing to Binder, so a bound client has
     * no methods to call through it.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onCreate() {
        // Called before super.onCreate so that on API 26 and up the service goes foreground as
        // early as possible after startForegroundService; below 26 this does nothing and
        // startForegroundLegacy takes over.
        startForegroundCompat()
        super.onCreate()
        startForegroundLegacy()
    }

    /**
     * Chooses the service type by API level: 30 and up declares media playback and microphone, 29
     * declares media playback only, 26 to 28 passes no type, and below 26 nothing happens.
     */
    fun startForegroundCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //API 30 以上
            startForeground(
                NOTIFICATION_ID,
                NotificationHelper.buildNotification(this),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //API 29
            startForeground(
                NOTIFICATION_ID,
                NotificationHelper.buildNotification(this),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //API 26
            startForeground(NOTIFICATION_ID, NotificationHelper.buildNotification(this))
        }
    }

    fun startForegroundLegacy() {
        // Runs only below API 26, where the service first starts itself with startService and then
        // calls startForeground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val startIntent = Intent(this@AppForegroundService,
                AppForegroundService::class.java)
            // LOLLIPOP is API 21, so this branch covers API 22 and 23. On those, the three ROM
            // checks wrap both calls in a try, so an exception is logged instead of ending
            // onCreate.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                if (RomChecks.isVIVO() || RomChecks.isVIVO3M() || RomChecks.isOPPO()) {
                    try {
                        startService(startIntent)
                        startForeground(NOTIFICATION_ID,
                            NotificationHelper.buildNotification(this@AppForegroundService))
                    } catch (e: Exception) {
                        Logger.error("app_fs", "start foreground has SecurityException", e)
                    }
                } else {
                    startService(startIntent)
                    startForeground(NOTIFICATION_ID,
                        NotificationHelper.buildNotification(this@AppForegroundService))
                }
            } else {
                startService(startIntent)
                startForeground(NOTIFICATION_ID,
                    NotificationHelper.buildNotification(this@AppForegroundService))
            }
        }
    }

    @JvmField
    val binder: IBinder = ServiceBinder()

    class ServiceBinder() : Binder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        PushAutoTrackHelper.onServiceStartCommand(
            this,
            intent,
            flags,
            startId
        )
        // Runs on every start, stop requests included, because a start through
        // startForegroundService must be followed by startForeground even when the intent only
        // asks to stop.
        startForegroundCompat()
        Logger.info("app_fs", "onStartCommand $flags $startId")
        if (intent != null) {
            val action = intent.action
            // stopSelfResult stops only if startId is the newest start; if a later start has
            // arrived, it returns false, the service keeps running, and the result is logged.
            if (!BlankChecker.INSTANCE.isBlank(action) && action == PROCESS_STOP_ACTION) {
                Logger.debug("app_fs", "$startId stopSelf ${stopSelfResult(startId)}")
            }
        }
        // After killing the service, the system does not recreate it on its own; startKeepAlive
        // has to be called again.
        return START_NOT_STICKY
    }

    companion object {
        const val PROCESS_STOP_ACTION = "com.dorratro.ttchat.service.stop"
        private const val NOTIFICATION_ID = 1001

        /**
         * On API 26 and up this uses startForegroundService, which obliges the service to call
         * startForeground, as onCreate and onStartCommand do. Any exception the inner try misses
         * reaches the outer catch and is only logged.
         */
        fun startKeepAlive(context: Context) {
            val startIntent = Intent()
            startIntent.setClass(context, AppForegroundService::class.java)
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        if (RomChecks.isVIVO() || RomChecks.isVIVO3M() || RomChecks.isOPPO()) {
                            try {
                                context.startService(startIntent)
                            } catch (se: Exception) {
                                Logger.error("app_fs",
                                    "phone has SecurityException", se)
                            }
                        } else {
                            context.startService(startIntent)
                        }
                    } else {
                        context.startService(startIntent)
                    }
                } else {
                    context.startForegroundService(startIntent)
                }
            } catch (exc: Exception) {
                Logger.error("app_fs",
                    "throw SecurityException when start FloatInterfaceService ", exc)
            }
        }

        /**
         * Uses the same start path as startKeepAlive, so if the service is not running it is first
         * created and brought to the foreground before it stops. Failures are logged as warnings.
         */
        fun requestStop(context: Context) {
            val startIntent = Intent()
            startIntent.action = PROCESS_STOP_ACTION
            startIntent.setClass(context, AppForegroundService::class.java)
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        if (RomChecks.isVIVO() || RomChecks.isVIVO3M() || RomChecks.isOPPO()) {
                            try {
                                context.startService(startIntent)
                            } catch (se: Exception) {
                                Logger.warn("app_fs",
                                    "phone has SecurityException $se")
                            }
                        } else {
                            context.startService(startIntent)
                        }
                    } else {
                        context.startService(startIntent)
                    }
                } else {
                    context.startForegroundService(startIntent)
                }
            } catch (exc: Exception) {
                Logger.warn("app_fs",
                    "throw SecurityException when start FloatInterfaceService ${exc.message}")
            }
        }
    }
}
