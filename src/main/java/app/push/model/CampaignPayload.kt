/*
 * Reads a push campaign's fields from its Bundle once, at construction, with defaults for missing
 * keys. The add-on features and action buttons are parsed here as well.
 */
package app.push.model

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

class CampaignMeta(val tag: String)

class ActionButton(val actionId: String, val title: String, val action: JSONObject?)

/** autoDismissTime is in seconds, -1 for none. */
class AddOnFeatures(
    val largeIconUrl: String,
    val isPersistent: Boolean,
    val autoDismissTime: Long,
    val shouldSkipNotification: Boolean,
    val showMultipleNotifications: Boolean
)

class CampaignSettings(val isEnabled: Boolean)

/**
 * A push campaign read from its payload. The payload itself is kept and passed on with the
 * campaign's intents.
 */
class CampaignPayload(val payload: Bundle) {
    /**
     * getString with a default returns the default for a missing or null value, so these strings
     * are never null.
     */
    val campaignId: String = payload.getString("gcm_campaign_id", "")
    val title: String = payload.getString("gcm_title", "")
    val message: String = payload.getString("gcm_alert", "")
    val summary: String = payload.getString("gcm_subtext", "")
    /**
     * A var, so the channel can be changed after parsing.
     */
    var channelId: String = payload.getString("gcm_channel_id", "moe_default_channel")
    val notificationType: String = payload.getString("gcm_notificationType", "normal notification")
    /**
     * This read has no default, so tag is null when the key is absent, and campaignMeta then falls
     * back to general.
     */
    val tag: String? = payload.getString("moe_tag")
    val campaignMeta = CampaignMeta(tag ?: "general")
    /**
     * Set when this object is built, not when the push arrived.
     */
    val campaignReceivedTime = System.currentTimeMillis()
    val folder: String = payload.getString("moe_folder", "")
    val settings = CampaignSettings(payload.getBoolean("moe_keep_folder", false))
    val pushPayload: Bundle get() = payload

    /**
     * An auto-dismiss value such as "30" becomes 30; a missing or non-numeric value becomes -1.
     */
    val addOnFeatures = AddOnFeatures(
        payload.getString("moe_large_icon", ""),
        payload.getBoolean("moe_persistent", false),
        payload.getString("moe_auto_dismiss")?.toLongOrNull() ?: -1L,
        payload.getBoolean("moe_skip_notification", false),
        payload.getBoolean("moe_show_multiple", false)
    )

    /** From gcm_actions, a JSON array of {"id", "title", "action"}. */
    val actionButtons: List<ActionButton> = payload.getString("gcm_actions")?.let { text ->
        val array = JSONArray(text)
        (0 until array.length()).map {
            // A malformed gcm_actions string makes JSONArray throw, which fails the whole
            // construction.
            val button = array.getJSONObject(it)
            // A missing id or title becomes an empty string, and a missing action stays null.
            ActionButton(button.optString("id"), button.optString("title"), button.optJSONObject("action"))
        }
    } ?: emptyList()
}
