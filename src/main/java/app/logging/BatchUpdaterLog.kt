/*
 * Builds one log line for the batch update step, chosen by variant when invoke() runs. The handler
 * passed in is kept but never read, and variants above 2 give the bare prefix.
 */
package app.logging

import core.internal.ApplicationLifecycleHandler

class BatchUpdaterLog(val batchUpdater: ApplicationLifecycleHandler, val variant: Int) : Function0<Any> {

    override fun invoke(): Any {
        return when (variant) {
            0 -> "Core_BatchUpdater savedBatchMeta() : "
            1 -> "Core_BatchUpdater updateBatchIfRequired() : Batch already updated."
            2 -> "Core_BatchUpdater updateBatchIfRequired() : Updating batch."
            else -> "Core_BatchUpdater updateBatchIfRequired() : "
        }
    }

}
