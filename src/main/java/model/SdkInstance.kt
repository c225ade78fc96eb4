package model

import android.content.Context
import app.diagnostics.SdkLogger
import app.init.config.SdkConfig
import app.tasks.Logger
import jobs.TaskHandler
import core.data.DataUtils
import core.data.TrackEventLog
import core.internal.ApplicationLifecycleHandler
import core.model.Event
import properties.EventProperties
import remoteconfig.RemoteConfig
import java.util.concurrent.Executors

class InstanceMeta(val instanceId: String, val isDefaultInstance: Boolean, val isTestEnvironment: Boolean)

/**
 * One initialised SDK: its settings, the config synced from the server, its logger and a task
 * handler that runs its jobs one at a time, in order.
 */
class SdkInstance(val instanceMeta: InstanceMeta, val initConfig: SdkConfig, @Volatile var remoteConfig: RemoteConfig) {

    val logger = SdkLogger("MoEngage_" + instanceMeta.instanceId)

    val taskHandler = TaskHandler(Logger, HashSet(), Executors.newSingleThreadExecutor())
}

class DataHolder(val payload: Any?)

enum class AttributeType { GENERAL, DEVICE }

class Attribute(val name: String, val value: Any?, val type: AttributeType)

/**
 * Tracks events for one instance, while tracking is allowed.
 */
class DataTrackingHandler(val sdkInstance: SdkInstance) {

    val handler = ApplicationLifecycleHandler(sdkInstance, 0)

    fun trackEvent(context: Context, eventName: String, properties: EventProperties) {
        sdkInstance.logger.log(message = TrackEventLog(this, 0))
        if (!DataUtils.isTrackingAllowed(sdkInstance, context)) return
        DataUtils.storeEvent(context, Event(eventName, properties.toJson()), sdkInstance)
    }
}
