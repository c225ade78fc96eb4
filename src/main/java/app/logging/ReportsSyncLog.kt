/*
 * Builds a sync log line from a report response. Variant 0 reads the retry limit from the remote
 * sync config at invoke() time, while any other variant prints the whole response.
 */
package app.logging

import reports.ReportResponse

class ReportsSyncLog(val reportsHandler: ReportsHandler, val response: ReportResponse, val variant: Int) : Function0<Any> {

    override fun invoke(): Any {
        return when (variant) {
            0 -> "Core_ReportsHandler onSyncDataFail() : ${response.statusCode} maxReportAddBatchRetry: " +
                reportsHandler.sdkInstance.remoteConfig.syncConfig.maxReportAddBatchRetry
            else -> "Core_ReportsHandler syncData() : response: $response"
        }
    }
}
