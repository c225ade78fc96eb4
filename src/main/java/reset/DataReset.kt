/*
 * A reset handler holding an instance, a context and a mutable cached value, and its log-message
 * supplier chosen by kind.
 */
package reset

import android.content.Context
import model.SdkInstance

class DataResetHandler(val sdkInstance: SdkInstance, val context: Context) {
    var cachedData: Any? = null
}

class DataResetMessage(val handler: DataResetHandler, val kind: Int) : () -> String {
    override fun invoke(): String = when (kind) {
        4 -> "Core_DataResetHandler resetData() : Resetting state"
        else -> "Core_DataResetHandler resetData() : "
    }
}
