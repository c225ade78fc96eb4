package properties

import org.json.JSONObject

class EventProperties {
    private val attributes = JSONObject()

    fun addAttribute(value: Any?, name: String): EventProperties {
        attributes.put(name, value ?: JSONObject.NULL)
        return this
    }

    fun toJson() = JSONObject(attributes.toString())
}
