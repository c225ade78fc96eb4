/*
 * Push payload helpers that recognise a payload and store one so it can be read again later.
 */
package app.push

import android.content.Context
import android.os.Bundle
import app.entity.KeyValueEntity
import app.settings.SettingsFactory
import app.storage.StorageMigrationHelper
import model.SdkInstance
import org.json.JSONObject
import storage.ComponentRegistry

object PushHelper {

    @JvmStatic
    fun getInstance() = this

    /**
     * Delegates to a new SettingsFactory on each call.
     */
    fun isMoEngagePayload(payload: Bundle) = SettingsFactory(0).isMoEngagePush(payload)

    /** Keeps the campaign's payload, for as long as the campaign lives, so it can be read again. */
    @JvmStatic
    fun savePayload(sdkInstance: SdkInstance, context: Context, payload: Bundle) {
        val json = JSONObject()
        // Every bundle key is copied, with its value as Bundle.get returns it.
        payload.keySet().forEach { json.put(it, payload.get(it)) }
        // campaignTtl is added to the current time in milliseconds to get the expiry.
        val expiry = System.currentTimeMillis() + sdkInstance.remoteConfig.pushConfig.campaignTtl
        // This constructor takes the timestamp before the value. A missing campaign id is stored
        // as an empty key.
        val entity = KeyValueEntity(-1L, payload.getString("gcm_campaign_id", ""), expiry, json.toString())
        ComponentRegistry.of(sdkInstance, context).dbAdapter
            .insert("PUSH_REPOST_CAMPAIGNS", StorageMigrationHelper(context, sdkInstance).templateCampaignToValues(entity))
    }
}
