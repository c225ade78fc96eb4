/*
 * Logs the same two steps by batchNumber rather than id. Variant 0 is the failure-path text, and
 * any other variant is the sync-start text.
 */
package app.logging

import app.entity.BatchEntity

class SyncBatchLog(val reportsHandler: ReportsHandler, val batch: BatchEntity, val variant: Int) :
    Function0<Any> {

    override fun invoke(): Any {
        return when (variant) {
            0 -> "Core_ReportsHandler onSyncDataFail() : updating retry count and retry reason for the batch, batchNumber: ${batch.batchNumber}"
            else -> "Core_ReportsHandler syncData() : Syncing batch, batchNumber: ${batch.batchNumber}"
        }
    }
}
