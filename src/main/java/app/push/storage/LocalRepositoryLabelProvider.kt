/*
 * Returns a fixed log message for a local repository operation, chosen by kind: kinds 0 through 9
 * each map to one operation, and any other kind falls through to the permission-count update text.
 */
package app.push.storage

// Log message for each local repository operation, picked by kind
class LocalRepositoryLabelProvider(val repository: LocalRepositoryImpl, val kind: Int) : () -> String {

    override fun invoke(): String {
        // An unknown or out-of-range kind never fails; it silently yields the final text.
        return when (kind) {
            0 -> "PushBase_8.3.0_LocalRepositoryImpl clearData() : "
            1 -> "PushBase_8.3.0_LocalRepositoryImpl doesCampaignExistInInbox() : "
            2 -> "PushBase_8.3.0_LocalRepositoryImpl doesCampaignExists() : "
            3 -> "PushBase_8.3.0_LocalRepositoryImpl getPushPermissionRequestCount() : "
            4 -> "PushBase_8.3.0_LocalRepositoryImpl getTemplatePayload() : "
            5 -> "PushBase_8.3.0_LocalRepositoryImpl getTemplatePayloadCursor() : "
            6 -> "PushBase_8.3.0_LocalRepositoryImpl storeCampaign() : "
            7 -> "PushBase_8.3.0_LocalRepositoryImpl storeCampaignId() : "
            // Kind 8 is the only complete message; every other text ends in a colon and space, so
            // more text can follow it.
            8 -> "PushBase_8.3.0_LocalRepositoryImpl updateNotificationClick() : Cannot update click, received time not present"
            9 -> "PushBase_8.3.0_LocalRepositoryImpl updateNotificationClick() : "
            else -> "PushBase_8.3.0_LocalRepositoryImpl updatePushPermissionRequestCount() : "
        }
    }

}
