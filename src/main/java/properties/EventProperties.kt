package properties

import app.logging.LogHelper
import app.tasks.LogMessageLambda
import core.data.DataUtils
import org.json.JSONObject

class EventProperties {
    private val attributes = JSONObject()

    /** An array is kept as a JSON array when DataUtils supports it, and is logged and skipped otherwise. */
    fun addAttribute(value: Any?, name: String): EventProperties {
        val isArray = value?.javaClass?.isArray == true
        if (isArray && !DataUtils.isSupportedAttributeValue(value!!)) {
            LogHelper.log(2, null, null, LogMessageLambda(12, this), 6)
            return this
        }
        attributes.put(name, if (isArray) JSONObject.wrap(value) else value ?: JSONObject.NULL)
        return this
    }

    fun toJson() = JSONObject(attributes.toString())
}
