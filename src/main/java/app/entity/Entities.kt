package app.entity

import org.json.JSONObject

class AttributeEntity(val name: String, val value: String, val lastTrackedTime: Long, val dataType: String)

class BatchEntity(val id: Long, val batchData: JSONObject, val retryCount: Int, val retryReason: String) {
    val batchNumber: Long get() = batchData.optLong("batch_number")
}

class DataPointEntity(val id: Long, val time: Long, val dataPoint: String)

/** Also holds a template campaign: key is the campaign id, value the payload, timestamp the expiry. */
class KeyValueEntity(val id: Long, val key: String, val value: String, val timestamp: Long) {
    constructor(id: Long, key: String, timestamp: Long, value: String) : this(id, key, value, timestamp)
}

class PushDataEntity(val campaignId: String, val tag: String, val receivedTime: Long, val campaignReceivedTime: Long, val payload: String)
