/*
 * Returns a fixed log prefix for a marshalling operation by kind: 0 and 1 pick their own texts,
 * and any other kind gets the notification-bundle text.
 */
package app.push.storage

import app.storage.StorageMigrationHelper

// Log message for each marshalling operation, picked by kind
internal class MarshallingHelperLabelProvider(val helper: StorageMigrationHelper, val kind: Int) : () -> String {

    override fun invoke(): String {
        return when (kind) {
            0 -> "PushBase_8.3.0_MarshallingHelper cursorToTemplateCampaignEntity(): "
            1 -> "PushBase_8.3.0_MarshallingHelper jsonToBundle() : "
            else -> "PushBase_8.3.0_MarshallingHelper notificationBundleFromCursor() : "
        }
    }

}
