package app.logging

// Variants 0 and 1 belong to the batch helper, the rest to the application lifecycle handler
class BatchNumberLog(val variant: Int, val value: Long, val owner: Any) : Function0<Any> {
    override fun invoke(): Any {
        return when (variant) {
            0 -> "Core_BatchHelper createAndSaveBatches() : batchNumber: $value"
            1 -> "Core_BatchHelper createAndSaveBatches() : storing batch number $value"
            else -> "Core_ApplicationLifecycleHandler trackNotificationPermissionIfRequired() : Last Tracked time: $value"
        }
    }
}
