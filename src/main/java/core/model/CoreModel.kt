package core.model

import org.json.JSONObject

class DeviceAttributeEntity(val id: Long, val name: String, val value: String) {
    constructor(name: String, value: String) : this(-1L, name, value)
}

/** A tracked event; dataPoint is the JSON text that is stored and sent. */
class Event(val name: String, val attributes: JSONObject) {
    val time = System.currentTimeMillis()
    val dataPoint: String = JSONObject().put("name", name).put("attributes", attributes).put("time", time).toString()
}

class PropertiesBuilder
