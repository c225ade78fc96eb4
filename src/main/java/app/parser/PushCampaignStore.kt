/*
 * Clears and updates push message storage through a local repository, turning failures into log
 * entries. Clearing empties three tables. Inserting converts a campaign payload to a message
 * entity and stores it in inbox storage. Marking a click sets msgclicked on the matching MESSAGES
 * rows. The insert and click methods return -1 on failure instead of throwing, so callers check
 * the result rather than catching.
 */
package app.parser

import android.content.ContentValues
import android.os.Bundle
import app.push.storage.LocalRepositoryLabelProvider
import app.storage.StorageMigrationHelper
import app.tasks.Logger
import model.SdkInstance
import core.internal.SdkComponents
import app.logging.LogHelper
import storage.DbAdapterLog
import app.push.storage.LocalRepositoryImpl
import app.push.model.CampaignPayload

class PushCampaignStore(
    val localRepository: LocalRepositoryImpl,
    val sdkInstance: SdkInstance
) {

    /**
     * Empties MESSAGES, CAMPAIGNLIST and PUSH_REPOST_CAMPAIGNS in that order. A failure stops at
     * the failing table, leaves later tables untouched, and is only logged.
     */
    fun clearMessageTables() {
        try {
            val componentRegistry = localRepository.registry
            val dbAdapter = componentRegistry.dbAdapter
            dbAdapter.clearTable("MESSAGES")
            dbAdapter.clearTable("CAMPAIGNLIST")
            dbAdapter.clearTable("PUSH_REPOST_CAMPAIGNS")
        } catch (e: Throwable) {
            Logger.log(
                localRepository.sdkInstance.logger,
                1,
                e,
                null,
                LocalRepositoryLabelProvider(localRepository, 0),
                4
            )
        }
    }

    /**
     * Returns the id from inbox storage's insertMessage, or -1 when conversion or storage throws.
     */
    fun insertInboxMessage(campaignPayload: CampaignPayload): Long {
        try {
            val messageEntity = StorageMigrationHelper.toMessageEntity(campaignPayload)
            val inboxStorage = SdkComponents.getInboxStorage(
                localRepository.sdkInstance,
                localRepository.context
            )
            return inboxStorage.insertMessage(messageEntity)
        } catch (e: Throwable) {
            Logger.log(
                localRepository.sdkInstance.logger,
                1,
                e,
                null,
                LocalRepositoryLabelProvider(localRepository, 6),
                4
            )
            return -1L
        }
    }

    /**
     * Returns the number of MESSAGES rows updated, or -1 when the payload has no campaign id, the
     * fallback time is missing, or any step throws.
     */
    fun markMessageClicked(pushPayload: Bundle): Int {
        try {
            val campaignId = pushPayload.getString("gcm_campaign_id") ?: return -1
            val values = ContentValues()
            values.put("msgclicked", true)
            
            // If the inbox holds the campaign, rows match on campaign_id; otherwise they match on
            // the received time stored as gtime.
            if (localRepository.doesCampaignExistInInbox(campaignId)) {
                val dbAdapter = localRepository.registry.dbAdapter
                try {
                    return dbAdapter.databaseHelper.writableDatabase
                        .update("MESSAGES", values, "campaign_id = ? ", arrayOf(campaignId))
                } catch (updateError: Throwable) {
                    // A failed update is logged through the database adapter's logger rather than
                    // the repository's, then reported as -1.
                    LogHelper.log(1, updateError, null, DbAdapterLog(dbAdapter, 4), 4)
                    return -1
                }
            } else {
                // With -1 as the default, a payload without MOE_MSG_RECEIVED_TIME is logged and
                // rejected instead of being matched against gtime.
                val gtime = pushPayload.getLong("MOE_MSG_RECEIVED_TIME", -1L)
                if (gtime == -1L) {
                    Logger.log(
                        localRepository.sdkInstance.logger,
                        0,
                        null,
                        null,
                        LocalRepositoryLabelProvider(localRepository, 8),
                        7
                    )
                    return -1
                }
                val dbAdapter = localRepository.registry.dbAdapter
                try {
                    // The time is bound as decimal text to compare with the stored gtime; for
                    // example 1700000000000L becomes "1700000000000".
                    return dbAdapter.databaseHelper.writableDatabase
                        .update("MESSAGES", values, "gtime = ? ", arrayOf(gtime.toString()))
                } catch (updateError: Throwable) {
                    LogHelper.log(1, updateError, null, DbAdapterLog(dbAdapter, 4), 4)
                    return -1
                }
            }
        } catch (e: Throwable) {
            Logger.log(
                localRepository.sdkInstance.logger,
                1,
                e,
                null,
                LocalRepositoryLabelProvider(localRepository, 9),
                4
            )
            return -1
        }
    }
}
