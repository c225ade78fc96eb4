/*
 * Arguments for one database query; only projection and selection are required.
 */
package app.storage.adapter

class QueryParams(
    val projection: Array<String>,
    val selection: String?,
    val selectionArgs: Array<String>? = null,
    val orderBy: String? = null,
    val limit: String? = null
)
