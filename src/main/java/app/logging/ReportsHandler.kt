/*
 * Sends stored data in batches. syncData first turns pending data points into batches, then posts
 * them one at a time in _id order and deletes each one the server accepts. The first failure ends
 * the run, so later batches wait for the next sync. SyncTrigger queues such a run on the task
 * handler.
 */
package app.logging

import java.net.HttpURLConnection
import android.content.Context
import app.entity.BatchEntity
import app.storage.StorageMigrationHelper
import app.storage.adapter.QueryParams
import app.storage.schema.DbProjections
import app.tasks.DispatchRunnable
import batching.BatchHelper
import core.internal.SdkComponents
import model.SdkInstance
import reports.ReportResponse
import storage.ComponentRegistry
import sync.TriggerPoint

/**
 * Batches the stored data points and sends each batch to the server, oldest first. A batch that
 * fails is kept for the next sync until it has failed maxReportAddBatchRetry times.
 */
class ReportsHandler(val sdkInstance: SdkInstance) {

    /** Returns true when nothing is left to send. */
    fun syncData(context: Context, triggerPoint: TriggerPoint): Boolean = synchronized(this) {
        // The lock on this handler stops two syncs from sending the same batch at the same time.
        try {
            sdkInstance.logger.log(message = ReportsHandlerLog(this, 3))
            // New batches are saved before the table is read, so this run also sends data gathered
            // since the last sync.
            BatchHelper(sdkInstance).createAndSaveBatches(context)
            val repository = SdkComponents.getRepository(sdkInstance, context)
            val dbAdapter = ComponentRegistry.of(sdkInstance, context).dbAdapter
            val helper = StorageMigrationHelper(context, sdkInstance)
            val batches = ArrayList<BatchEntity>()
            dbAdapter.query("BATCH_DATA", QueryParams(DbProjections.BATCH_DATA, null, null, "_id")).use {
                while (it.moveToNext()) batches.add(helper.readBatchEntity(it))
            }
            // An empty queue counts as success, and the last sync time is left unchanged.
            if (batches.isEmpty()) {
                sdkInstance.logger.log(message = ReportsHandlerLog(this, 8))
                return true
            }
            for (batch in batches) {
                sdkInstance.logger.log(message = SyncBatchLog(this, batch, 1))
                // The trigger name is written into the batch before sending, so a batch kept for
                // retry stores the trigger of its latest attempt.
                batch.batchData.put("trigger", triggerPoint.name)
                val (code, body) = repository.request("/v2/sdk/report", batch.batchData.toString(), null)
                val response = ReportResponse(code, body)
                sdkInstance.logger.log(message = ReportsSyncLog(this, response, 1))
                // Only 200 counts as accepted; any other code, including other 2xx codes, is a
                // failure.
                if (code == HttpURLConnection.HTTP_OK) {
                    dbAdapter.delete("BATCH_DATA", "_id = ?", arrayOf(batch.id.toString()))
                    continue
                }
                sdkInstance.logger.log(message = ReportsSyncLog(this, response, 0))
                // Example with the limit at 5: a batch at retryCount 3 fails, becomes 4 and is
                // kept. If it fails again it reaches 5 and is deleted without being sent again.
                val retryCount = batch.retryCount + 1
                if (retryCount >= sdkInstance.remoteConfig.syncConfig.maxReportAddBatchRetry) {
                    sdkInstance.logger.log(message = ReportsHandlerLog(this, 6))
                    dbAdapter.delete("BATCH_DATA", "_id = ?", arrayOf(batch.id.toString()))
                } else {
                    // The retry reason is stored as a JSON array holding the failing status code,
                    // such as ["500"].
                    val retried = BatchEntity(batch.id, batch.batchData, retryCount, "[\"$code\"]")
                    sdkInstance.logger.log(message = RetryLog(this, retried, 0))
                    dbAdapter.update("BATCH_DATA", helper.batchToValues(retried), "_id = ?", arrayOf(batch.id.toString()))
                }
                // Both outcomes end the loop, so batches after a failed one are not tried in this
                // run.
                return false
            }
            // Reached only when every batch was accepted.
            repository.storeLastSyncTime(System.currentTimeMillis())
            true
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t, message = ReportsHandlerLog(this, 9))
            false
        }
    }
}

/** Queues a data sync on the instance's task handler. */
object SyncTrigger {
    fun trigger(context: Context, sdkInstance: SdkInstance, triggerPoint: TriggerPoint) {
        // The sync runs later on the task handler, not on the calling thread.
        sdkInstance.taskHandler.execute(DispatchRunnable(sdkInstance, context, triggerPoint, 10))
    }
}
