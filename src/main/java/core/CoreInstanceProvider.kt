/*
 * Hands out per-instance core objects and runs core tracking steps. Reports handlers are cached,
 * one per instance, while task controllers and activity handlers are created new on each call.
 * TaskController flushes buffered remote logs. ActivityHandler and TrackingHelper store events
 * only when DataUtils allows tracking.
 */
package core

import android.content.Context
import android.os.Bundle
import app.logging.ReportsHandler
import app.parser.PushCampaignStore
import app.tasks.RemoteLogAdapter
import core.data.DataUtils
import core.internal.SdkComponents
import core.model.Event
import model.DataHolder
import model.SdkInstance
import org.json.JSONObject
import storage.ComponentRegistry
import java.util.IdentityHashMap

object CoreInstanceProvider {

    /**
     * Keyed by identity: an instance is the same key only if it is the same object.
     */
    private val reportsHandlers = IdentityHashMap<SdkInstance, ReportsHandler>()

    @JvmStatic
    fun getRepository(sdkInstance: SdkInstance, context: Context) = SdkComponents.getRepository(sdkInstance, context)

    @JvmStatic
    fun getReportsHandler(sdkInstance: SdkInstance): ReportsHandler = synchronized(reportsHandlers) {
        // Calling getOrPut inside the lock creates at most one handler per instance, even with
        // concurrent callers.
        reportsHandlers.getOrPut(sdkInstance) { ReportsHandler(sdkInstance) }
    }

    @JvmStatic
    fun getTaskController(sdkInstance: SdkInstance, context: Context) = TaskController(sdkInstance, context)

    @JvmStatic
    fun getActivityHandler(sdkInstance: SdkInstance, context: Context) = ActivityHandler(sdkInstance, context)
}

/** Runs the work left pending: the remote log entries not yet sent. */
class TaskController(val sdkInstance: SdkInstance, val context: Context) {
    fun runPending() {
        // Each adapter's flush sends a request on the calling thread.
        sdkInstance.logger.adapters.filterIsInstance<RemoteLogAdapter>().forEach { it.flush() }
    }
}

class ActivityHandler(val sdkInstance: SdkInstance, val context: Context) {
    /** Tracks the start of the activity whose name the holder carries. */
    fun trackActivity(activityMeta: DataHolder) {
        // Nothing is stored while tracking is not allowed.
        if (!DataUtils.isTrackingAllowed(sdkInstance, context)) return
        DataUtils.storeEvent(context, Event("EVENT_ACTION_ACTIVITY_START", JSONObject().put("ACTIVITY_NAME", activityMeta.payload)), sdkInstance)
    }
}

object CoreLogMessages {
    val moduleDisabled: () -> String = { "Core_CoreUtils isModuleEnabled() : SDK or module disabled" }
}

class TrackingHelper(val sdkInstance: SdkInstance, val kind: Int) {

    /** Tracks the click of a push notification and marks its inbox message clicked. */
    fun logNotificationClicked(context: Context, payload: Bundle) {
        // A payload without a campaign id is ignored entirely.
        val campaignId = payload.getString("gcm_campaign_id") ?: return
        if (DataUtils.isTrackingAllowed(sdkInstance, context)) {
            DataUtils.storeEvent(context, Event("NOTIFICATION_CLICKED_MOE", JSONObject().put("gcm_campaign_id", campaignId)), sdkInstance)
        }
        // Runs whether or not tracking is allowed, so the message is marked clicked even when no
        // click event is stored.
        PushCampaignStore(ComponentRegistry.getRepository(sdkInstance, context).localRepository, sdkInstance).markMessageClicked(payload)
    }
}
