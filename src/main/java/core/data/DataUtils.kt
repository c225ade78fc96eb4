package core.data

import android.content.Context
import core.cache.CacheEntry
import app.entity.DataPointEntity
import core.internal.LogMessage
import core.internal.SdkComponents
import core.local.LocalRepository
import app.tasks.Logger
import model.AttributeType
import core.model.Event
import model.SdkInstance
import core.repository.SdkComponent
import utils.ValidationUtils
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Maintains utility methods for data related functionality such as data validation.
 */
internal object DataUtils {

    /**
     * Every name maps to GENERAL, and the argument is not inspected.
     */
    @JvmStatic
    fun attributeTypeOf(
            attribute: String
    ): AttributeType = AttributeType.GENERAL

    /**
     * Returns the number of bytes of the string when encoded in UTF-8.
     */
    @JvmStatic
    fun utf8Length(
            string: String
    ): Int {
        // Can exceed string.length: "é" is 1 char but 2 bytes.
        return string.toByteArray(Charsets.UTF_8).size
    }

    /**
     * Determines the maximum sync interval configuration which can be set for the initialised instances.
     *
     * @return the maximum sync interval
     */
    @JvmStatic
    fun maxSyncInterval(
            sdkInstances: LinkedHashMap<String, SdkInstance>
    ): Long {
        // Starts at 0, so an empty map returns 0.
        val maxSyncInterval: Ref.LongRef = Ref.LongRef()
        for (sdkInstance in sdkInstances.values) {
            // Takes the larger of the local and remote values per instance, then the largest
            // across instances. For example, local 900 and remote 3600 give 3600.
            val instanceSyncInterval: Long = Math.max(
                        sdkInstance.initConfig.dataSync.syncInterval,
                        sdkInstance.remoteConfig.syncConfig.syncInterval
                    )
            maxSyncInterval.element = Math.max(maxSyncInterval.element, instanceSyncInterval)
        }
        Logger.print(message = PeriodicSyncLog(maxSyncInterval))
        return maxSyncInterval.element
    }

    @JvmStatic
    fun isPrimitiveArray(
            value: Any
    ): Boolean {
        // Only these five types count. ByteArray, CharArray and BooleanArray are not accepted.
        return value is IntArray || value is ShortArray ||
                value is DoubleArray || value is FloatArray ||
                value is LongArray
    }

    /**
     * Validates whether the value is a primitive array or an array of a supported type.
     *
     * @param value value which needs to be validated.
     *
     * @return validity of the attributes array
     */
    @JvmStatic
    fun isSupportedAttributeValue(
            value: Any
    ): Boolean {
        if (isPrimitiveArray(value)) {
            return true
        }
        if (value !is Array<*>) {
            return false
        }
        // Uses boxed classes because Array<Int> has java.lang.Integer as its component type.
        // Array<Boolean> is rejected, and so is Array<Any> even when it holds only strings. An
        // empty Array<String> is accepted.
        val supportedTypes: Array<Class<*>> = arrayOf(
                String::class.java,
                Int::class.javaObjectType,
                Float::class.javaObjectType,
                Short::class.javaObjectType,
                Long::class.javaObjectType,
                Double::class.javaObjectType,
                JSONObject::class.java
        )
        for (type in supportedTypes) {
            var isSupportedType: Boolean
            try {
                // isAssignableFrom also accepts arrays whose component type is a subclass of a
                // listed type.
                isSupportedType = type.isAssignableFrom(value.javaClass.componentType as Class<*>)
            } catch (throwable: Throwable) {
                Logger.print(1, throwable, message = DataUtilsLog.IS_ARRAY_OF)
                isSupportedType = false
            }
            if (isSupportedType) {
                return true
            }
        }
        return false
    }

    /**
     * Checks whether data tracking is allowed for the given instance.
     *
     * @param sdkInstance The instance meta for the SDK.
     * @param context     The context reference.
     * @return true if tracking is allowed, else false
     */
    @JvmStatic
    fun isTrackingAllowed(
            sdkInstance: SdkInstance,
            context: Context
    ): Boolean {
        // Returns true only when the remote config is enabled, tracking is enabled, the user has
        // not opted out, and both SDK and API calls are enabled. STORAGE_CALLS_DISABLED is logged only
        // when the last two checks fail.
        var trackingAllowed: Boolean = false
        val sdkComponent: SdkComponent = SdkComponents.getSdkComponent(sdkInstance, context)
        if (sdkInstance.remoteConfig.isEnabled) {
            val deviceStorage: LocalRepository = sdkComponent.deviceStorage
            if (deviceStorage.getTrackingConfig().isEnabled && !deviceStorage.getPrivacyConfig().isOptedOut) {
                if (ValidationUtils.isSdkEnabled(sdkInstance) && ValidationUtils.isApiCallEnabled(
                                sdkInstance,
                                context
                        )
                ) trackingAllowed = true else {
                    sdkInstance.logger.log(message = LogMessage.STORAGE_CALLS_DISABLED)
                }
            }
        }
        return trackingAllowed
    }

    /**
     * If storage and API call is not enabled for an SDK instance, data provided will be ignored and never stored.
     *
     * @param context     The context reference.
     * @param event     event to be stored
     * @param sdkInstance The instance meta for the SDK.
     */
    @JvmStatic
    fun storeEvent(
            context: Context,
            event: Event,
            sdkInstance: SdkInstance
    ) {
        if (ValidationUtils.isSdkEnabled(sdkInstance) && ValidationUtils.isApiCallEnabled(
                        sdkInstance,
                        context
                )
        ) {
            val cacheInstances = SdkComponents.cacheInstances
            // The check outside the lock skips locking once the entry exists. The second lookup
            // inside the lock stops a concurrent caller from replacing an entry another thread
            // just stored.
            if (cacheInstances[sdkInstance.initConfig.appId] == null) {
                synchronized(SdkComponents.cacheLock) {
                    val cacheEntry: CacheEntry = cacheInstances[sdkInstance.initConfig.appId] ?: CacheEntry()
                    cacheInstances[sdkInstance.initConfig.appId] = cacheEntry
                }
            }
            val dataPointEntity: DataPointEntity = DataPointEntity(-1L, event.time, event.dataPoint)
            SdkComponents.getSdkComponent(sdkInstance, context).addDataPoint(dataPointEntity)
            return
        }
        // When storage is disabled the event is dropped, and both messages are logged.
        sdkInstance.logger.log(message = LogMessage.STORAGE_CALLS_DISABLED)
        sdkInstance.logger.log(message = DataUtilsLog.WRITE_DATA_POINT)
    }
}
