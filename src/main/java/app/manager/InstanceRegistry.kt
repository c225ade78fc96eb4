/*
 * Keeps one FontApplier, made from a context on first request and reused afterward, alongside
 * shared maps, logger fields and a log helper.
 */
package app.manager

import app.logging.LogHelper
import android.content.Context
import utils.ValidationUtils
import app.diagnostics.SdkLogger
import app.sdk.FontApplier
import java.util.LinkedHashMap

object InstanceRegistry {
    val instances = LinkedHashMap<Any, Any>()
    var instance: FontApplier? = null
    val listeners = LinkedHashMap<Any, Any>()
    var sdkLogger: SdkLogger? = null
    var tag: String? = null
    val logHelper = LogHelper(6)

    @JvmStatic
    fun getInstance(context: Context): FontApplier {
        var registryInstance = instance
        if (registryInstance == null) {
            // Checking again inside the lock stops a second waiting caller from creating another
            // instance.
            synchronized(InstanceRegistry::class.java) {
                registryInstance = instance ?: ValidationUtils.create(context)
                instance = registryInstance
            }
        }
        return registryInstance!!
    }
}
