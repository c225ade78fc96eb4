/*
 * Runs push-payload work on a Runnable in one of two modes chosen by which public constructor is
 * called. Mode 0 passes the payload to PayloadProcessor; mode 1 reads the payload's sync request
 * and log flag, schedules or triggers a sync, stores the flag in preferences and, when true,
 * replaces the instance's log settings. A failure in the sync step is logged and does not stop the
 * log-flag step.
 */
package app.push.handler

import android.content.Context
import app.config.EncryptionSettings
import app.core.SyncTypeLog
import app.logging.SyncTrigger
import sync.TriggerPoint
import app.processing.PayloadProcessor
import app.push.model.CampaignPayload
import app.tasks.Logger
import core.internal.ApplicationLifecycleHandler
import storage.ComponentRegistry
import core.internal.SdkComponents
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Mode 0 hands the payload to PayloadProcessor. Mode 1 applies the sync request and log setting
 * through processServerDrivenConfig().
 */
internal class PushPayloadRunnable private constructor(
    val mode: Int,
    val context: Context,
    val handler: PushNotificationHandler,
    val payload: CampaignPayload,
) : Runnable {

    /**
     * Parameter order alone picks the mode: context first gives mode 0, handler first gives mode
     * 1, so swapping the arguments changes what run does.
     */
    constructor(context: Context, handler: PushNotificationHandler, payload: CampaignPayload) :
        this(0, context, handler, payload)

    constructor(handler: PushNotificationHandler, context: Context, payload: CampaignPayload) :
        this(1, context, handler, payload)

    override fun run() {
        when (mode) {
            0 -> PayloadProcessor.process(context, handler.sdkInstance, payload)
            else -> processServerDrivenConfig(handler, context, payload)
        }
    }
}

/**
 * Applies the sync request and the log setting sent inside the push payload.
 */
private fun processServerDrivenConfig(handler: PushNotificationHandler, context: Context, payload: CampaignPayload) {
    val sdkInstance = handler.sdkInstance
    Logger.log(sdkInstance.logger, 0, null, null, NotificationHandlerLog(handler, 18), 7)

    // Serves as the owner passed to the log lambdas and as the source of the SdkInstance for the
    // storage and log-setting steps below.
    val lifecycleHandler = ApplicationLifecycleHandler(sdkInstance, 6)
    val pushPayload = payload.pushPayload
    try {
        Logger.log(
            sdkInstance.logger,
            0,
            null,
            null,
            ServerConfigLog(lifecycleHandler, 1),
            7,
        )
        if (pushPayload.containsKey("moe_sync")) {
            val moeSyncData = pushPayload.getString("moe_sync")
            if (moeSyncData != null) {
                // A malformed moe_sync string throws here and is caught below, skipping the sync
                // but not the log flag.
                val jsonObject = JSONObject(moeSyncData)
                if (jsonObject.length() != 0 && jsonObject.has("type")) {
                    val type = jsonObject.getString("type")
                    Logger.log(
                        sdkInstance.logger,
                        0,
                        null,
                        null,
                        SyncTypeLog(lifecycleHandler, type),
                        7,
                    )
                    // "config" schedules a sync one hour (3,600,000 ms) ahead, "data" triggers a
                    // sync at once, and any other type is only logged.
                    if (type == "config") {
                        SdkComponents.getSyncHandler(sdkInstance).scheduleSync(
                            context,
                            TimeUnit.HOURS.toMillis(1),
                        )
                    } else if (type == "data") {
                        SyncTrigger.trigger(
                            context = context,
                            sdkInstance = sdkInstance,
                            triggerPoint = TriggerPoint.PUSH_NOTIFICATION_SYNC_DATA,
                        )
                    }
                }
            }
        }
    } catch (t: Throwable) {
        val syncLog = ServerConfigLog(lifecycleHandler, 2)
        Logger.log(sdkInstance.logger, 1, t, null, syncLog, 4)
    }
    // A missing key gives "false"; toBoolean is true only for "true" in any letter case, so "1" or
    // "yes" also read as false.
    val enableLogs = pushPayload.getString(
        "moe_enable_logs",
        "false",
    ).toBoolean()
    val lifecycleSdkInstance = lifecycleHandler.sdkInstance
    // The local repository's own context and SdkInstance are then used to resolve the repository a
    // second time through SdkComponents.
    val componentHolder =
        ComponentRegistry.getRepository(lifecycleSdkInstance, context).localRepository
    val containerContext = componentHolder.context
    val containerSdkInstance = componentHolder.sdkInstance
    val componentContainer =
        SdkComponents.getRepository(containerSdkInstance, containerContext)

    val componentRegistry = componentContainer.localRepository.storage
    // The flag is stored whether it is true or false.
    componentRegistry.preferences.putBoolean(
        "enable_logs", enableLogs
    )
    // Only enabling changes the log settings. Disabling leaves them as they were.
    if (enableLogs) {
        lifecycleSdkInstance.initConfig.log = EncryptionSettings(5, true)
    }
    return
}
