/*
 * Returns one fixed log text per variant for the reports handler's batching, sync and failure
 * steps, built only when the logger invokes it. The reportsHandler field is kept but not read.
 */
package app.logging

class ReportsHandlerLog(val reportsHandler: ReportsHandler, val variant: Int) : Function0<Any> {

    override fun invoke(): Any {
        return when (variant) {
            // Variants 0 and 1 yield identical text, as do 10 and every other variant, so these
            // entries cannot be told apart by message.
            0 -> "Core_ReportsHandler appendDebugMetaData() : "
            1 -> "Core_ReportsHandler appendDebugMetaData() : "
            2 -> "Core_ReportsHandler batchAndSyncInteractionData() :"
            3 -> "Core_ReportsHandler batchData() : Batching data"
            4 -> "Core_ReportsHandler batchData() : "
            // Text for the branch where a failure's retry bookkeeping is skipped for the
            // network-disabled error code.
            5 -> "Core_ReportsHandler onSyncDataFail() : will not track retry count and reason for NETWORK_REQUEST_DISABLED_EXCEPTION_ERROR_CODE"
            6 -> "Core_ReportsHandler onSyncDataFail() : max retry attempts reached, deleting the batch."
            7 -> "Core_ReportsHandler onSyncDataFail() : completed"
            8 -> "Core_ReportsHandler syncData() : Nothing found to send."
            9 -> "Core_ReportsHandler syncData() : "
            10 -> "Core_ReportsHandler syncInteractionData() : "
            else -> "Core_ReportsHandler syncInteractionData() : "
        }
    }
}
