/*
 * Supplies fixed log messages, chosen by kind, for several SDK components: authorization state
 * changes, device and token registration, setting a unique ID, push action handling, push database
 * migration and environment setup. Each message is built only when the lambda is invoked, so
 * callers can pass an instance instead of a string. Any kind outside 0 to 20 falls to the bare
 * environment setup prefix.
 */
package core.authorization

class LogMessageLambda(private val kind: Int, target: Any?): () -> String{
    override fun invoke(): String {
        return when (kind) {
            0 -> "Core_AuthorizationHandler onSdkStateChanged(): checks failed, cannot process further"

            1 -> "Core_AuthorizationHandler onSdkStateChanged(): Will validate device if needed"

            // Logged when a registration request arrives while a device add call is still running.
            2 -> "Core_DeviceAddHandler registerDevice() : Device add is already in progress, will not make another call."

            3 -> "Core_DeviceAddHandler registerDevice() : "

            4 -> "Core_DeviceAddHandler registerToken() : "

            5 -> "Core_DeviceAddHandler registerToken() : pending or Another request already in progress"

            6 -> "PushBase_8.3.0_MoEPushHelper isFromMoEngagePlatform() : "

            7 -> "Core_UserAttributeHandler setUniqueId()"

            // The message lists String, Int, Long and Double as the data types setUniqueId
            // accepts.
            8 -> "Core_UserAttributeHandler setUniqueId() : Not a supported Datatype. Supported Data-types: String, Int, Long, Double."

            9 -> "PushBase_8.3.0_ActionHandler onActionPerformed() : Did not find a suitable action"

            10 -> "PushBase_8.3.0_ActionHandler onActionPerformed() : "

            // Kinds 11 to 13 and 14 to 16 follow the same pattern for two tables: before
            // migrating, after migrating, and a bare prefix.
            11 -> "PushBase_8.3.0_DatabaseMigrationHelper migrateCampaignListTable() : will migrate data"

            12 -> "PushBase_8.3.0_DatabaseMigrationHelper migrateCampaignListTable() : migration completed"

            13 -> "PushBase_8.3.0_DatabaseMigrationHelper migrateCampaignListTable() : "

            14 -> "PushBase_8.3.0_DatabaseMigrationHelper migratePushRepostCampaignsTable() : will migrate data"

            15 -> "PushBase_8.3.0_DatabaseMigrationHelper migratePushRepostCampaignsTable() : migration completed"

            16 -> "PushBase_8.3.0_DatabaseMigrationHelper migratePushRepostCampaignsTable() : "

            // Kinds 17 to 20 follow the outcomes of setupEnvironment in order: nothing saved, no
            // switch, switched, and data cleared.
            17 -> "Core_EnvironmentHandler setupEnvironment() : No environment saved, will not switch"

            18 -> "Core_EnvironmentHandler setupEnvironment() : environment has not switched."

            19 -> "Core_EnvironmentHandler setupEnvironment() : Environment switched, clearing data."

            20 -> "Core_EnvironmentHandler setupEnvironment() : data cleared."

            else -> "Core_EnvironmentHandler setupEnvironment() : "
        }
    }
}
