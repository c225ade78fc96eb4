/*
 * Logs a batch's retry state or sync start. The entity's fields are read when invoke() runs, so
 * the message shows the count and reasons as they stand then.
 */
package app.logging

import app.entity.BatchEntity

class RetryLog(val reportsHandler: ReportsHandler, val batchInfo: BatchEntity, val variant: Int) : Function0<Any> {

    override fun invoke(): Any {
        return when (variant) {
            0 -> "Core_ReportsHandler onSyncDataFail() : updating retry count and retry reason for the batch, retry count: " +
                "${batchInfo.retryCount}, reasons: ${batchInfo.retryReason}"
            else -> "Core_ReportsHandler syncData() : Syncing batch, batch-id: ${batchInfo.id}"
        }
    }
}
