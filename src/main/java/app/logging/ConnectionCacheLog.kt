/*
 * Formats the sync loop's connection state into one log line on demand. Only the size of
 * batchedData is printed, not its contents, and reportsHandler is never read.
 */
package app.logging

class ConnectionCacheLog(
    val reportsHandler: ReportsHandler,
    val closeConnection: Boolean,
    val currentBatchIndex: Int,
    val batchedData: List<*>,
    val pendingBatchCount: Long
) : Function0<Any> {

    override fun invoke(): Any {
        return "Core_ReportsHandler syncData() : Connection Cache Data : " +
            "closeConnection = $closeConnection, currentBatchIndex = $currentBatchIndex batchedDataSize = ${batchedData.size}, pendingBatchCount = $pendingBatchCount, "
    }
}
