/*
 * An HTTP response as its status code and body text.
 */
package app.response

data class ResponseData(val statusCode: Int, val body: String)
