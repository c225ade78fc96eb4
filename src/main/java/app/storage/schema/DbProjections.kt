package app.storage.schema

/** Column order of each table, as the readers index the cursor. */
object DbProjections {
    val ATTRIBUTE_CACHE = arrayOf("_id", "name", "value", "last_tracked_time", "datatype")
    val KEY_VALUE_STORE = arrayOf("_id", "key", "value", "timestamp")
    val DATAPOINTS = arrayOf("_id", "gtime", "details")
    val BATCH_DATA = arrayOf("_id", "batch_data", "retry_count", "retry_reason")
    val USER_ATTRIBUTES = arrayOf("_id", "attribute_name", "attribute_value")
    val PUSH_REPOST_CAMPAIGNS = arrayOf("_id", "campaign_id", "campaign_payload", "expiry_time")
}
