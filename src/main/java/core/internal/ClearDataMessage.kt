package core.internal

/**
 * [ClearDataMessage] will be used to log clear data message.
 *
 */
internal class ClearDataMessage(
    private val complianceHelper: ApplicationLifecycleHandler,
    private val type: Int
) : () -> String {
    override fun invoke(): String {
        // Both branches return the same text, so type does not change the message.
        return if (type == 0) {
            "Core_ComplianceHelper clearData() : "
        } else {
            "Core_ComplianceHelper clearData() : "
        }
    }
}
