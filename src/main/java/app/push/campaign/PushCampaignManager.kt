/*
 * Validates and parses push campaigns. parse wraps a Bundle, isPayloadValid and isCampaignShown
 * decide whether the campaign may be shown, and the handle methods record silent pushes and
 * clicks. Each check logs through the instance's logger.
 */
package app.push.campaign

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.push.handler.CampaignIdValidatorLog
import app.push.handler.ConditionValidatorLog
import app.push.model.CampaignPayload
import app.storage.adapter.QueryParams
import app.tasks.Logger
import core.TrackingHelper
import core.data.DataUtils
import core.internal.ApplicationLifecycleHandler
import core.internal.SdkComponents
import core.model.Event
import model.SdkInstance
import org.json.JSONObject
import storage.ComponentRegistry
import utils.ValidationUtils

/**
 * Parses push payloads and checks whether a campaign may be shown.
 */
class PushCampaignManager(val sdkInstance: SdkInstance, val kind: Int = 0) {

    /**
     * A getter, so each read builds a new handler, which is only passed into log messages.
     */
    private val validator get() = ApplicationLifecycleHandler(sdkInstance, kind)

    /**
     * The repository check runs only when the instance-level check passes.
     */
    fun isSdkEnabled(context: Context) =
        ValidationUtils.isSdkEnabled(sdkInstance) && SdkComponents.getRepository(sdkInstance, context).localRepository.isSdkEnabled()

    private fun log(message: Any) = Logger.log(sdkInstance.logger, 0, null, null, message, 7)

    fun parse(payload: Bundle) = CampaignPayload(payload)

    /** A campaign needs its id and a title and text to be shown. */
    fun isPayloadValid(payload: CampaignPayload): Boolean {
        log(CampaignIdValidatorLog(validator, payload, 0))
        // Blank means empty or whitespace only. The id is checked before the title and text.
        if (payload.campaignId.isBlank()) {
            log(ConditionValidatorLog(validator, 1))
            return false
        }
        // Either field being blank fails the check; for example, a title with an empty gcm_alert
        // is rejected.
        if (payload.title.isBlank() || payload.message.isBlank()) {
            log(ConditionValidatorLog(validator, 2))
            return false
        }
        log(CampaignIdValidatorLog(validator, payload, 1))
        return true
    }

    fun isCampaignShown(context: Context, payload: CampaignPayload): Boolean {
        log(CampaignIdValidatorLog(validator, payload, 2))
        // Any stored row with this campaign id counts as shown. The cursor is closed by use.
        val isShown = ComponentRegistry.of(sdkInstance, context).dbAdapter.query(
            "CAMPAIGNLIST", QueryParams(arrayOf("_id"), "campaign_id = ?", arrayOf(payload.campaignId))
        ).use { it.count > 0 }
        log(CampaignIdValidatorLog(validator, payload, if (isShown) 3 else 4))
        return isShown
    }

    /** Tracks that a silent push arrived. */
    fun handleSilent(isSilent: Boolean, context: Context) {
        // When tracking is not allowed, the push is not recorded at all.
        if (!DataUtils.isTrackingAllowed(sdkInstance, context)) return
        // The silent flag is sent as an event attribute, so both flag values share one event name.
        DataUtils.storeEvent(context, Event("NOTIFICATION_RECEIVED_MOE", JSONObject().put("silent", isSilent)), sdkInstance)
    }

    fun handleClick(payload: Bundle, activity: Activity) = TrackingHelper(sdkInstance, 6).logNotificationClicked(activity, payload)
}
