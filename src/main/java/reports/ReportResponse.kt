/*
 * A report request's status code and body, with value equality and copy.
 */
package reports

data class ReportResponse(val statusCode: Int, val body: String)
