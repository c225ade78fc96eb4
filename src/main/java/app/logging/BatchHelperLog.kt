/*
 * Supplies a log message only when the logger calls invoke(), with the variant given at
 * construction choosing one fixed text for a step of batch creation, batch data sizing or meta
 * building. The batchHelper field is stored but never read, and any variant outside 0 to 10 gets
 * the meta JSON text.
 */
package app.logging

import batching.BatchHelper

class BatchHelperLog(val batchHelper: BatchHelper, val variant: Int) : Function0<Any> {

    override fun invoke(): Any {
        return when (variant) {
            0 -> "Core_BatchHelper appendSessionInfo() : Appending Session Info to meta."
            1 -> "Core_BatchHelper batchToJson() : Mapping batch to JSON"
            // Variants 2 and 6 give the same bare prefix, so the text alone cannot tell them apart
            // in the log.
            2 -> "Core_BatchHelper createAndSaveBatches() : "
            3 -> "Core_BatchHelper createAndSaveBatches() : no data in this batch, will try next batch"
            4 -> "Core_BatchHelper createAndSaveBatches() : Error writing batch"
            5 -> "Core_BatchHelper createAndSaveBatches() : Error deleting data points"
            6 -> "Core_BatchHelper createAndSaveBatches() : "
            7 -> "Core_BatchHelper getBatchData() : valid batch size"
            8 -> "Core_BatchHelper getBatchData() : single batch size limit exceeded, adding to drop list"
            9 -> "Core_BatchHelper getBatchData() : dropping last data points from current batch"
            10 -> "Core_BatchHelper getIntegratedModuleMeta(): "
            else -> "Core_BatchHelper metaJson() : Building meta JSON."
        }
    }
}
