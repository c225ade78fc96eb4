package app.push.storage

import android.content.Context
import android.database.Cursor
import app.storage.StorageMigrationHelper
import app.storage.adapter.QueryParams
import app.storage.schema.DbProjections
import model.SdkInstance
import storage.ComponentRegistry

/** The push module's local repository: it reads and writes through the instance's registry. */
class LocalRepositoryImpl(val context: Context, val sdkInstance: SdkInstance, val registry: ComponentRegistry) {

    internal val marshallingHelper = StorageMigrationHelper(context, sdkInstance)

    fun doesCampaignExistInInbox(campaignId: String): Boolean =
        registry.dbAdapter.query("MESSAGES", QueryParams(arrayOf("_id"), "campaign_id = ?", arrayOf(campaignId))).use { it.count > 0 }

    /** The id of the campaign shown last, or "". */
    fun getLastShownCampaignId(): String = registry.preferences.getString("PREF_LAST_SHOWN_CAMPAIGN_ID", "") ?: ""

    /** The stored payload of the campaign. */
    fun getTemplatePayloadCursor(campaignId: String): Cursor? = registry.dbAdapter.query(
        "PUSH_REPOST_CAMPAIGNS", QueryParams(DbProjections.PUSH_REPOST_CAMPAIGNS, "campaign_id = ?", arrayOf(campaignId))
    )
}
