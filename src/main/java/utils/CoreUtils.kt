/*
 * Static entry points that pass the enabled checks to ValidationUtils, a default sync listener
 * that only logs its result, and a helper that builds serial descriptors.
 */
package utils

import android.content.Context
import app.tasks.Logger
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import messages.DescriptorLambda
import model.SdkInstance

object CoreUtils {

    @JvmStatic
    fun isSdkEnabled(sdkInstance: SdkInstance) = ValidationUtils.isSdkEnabled(sdkInstance)

    @JvmStatic
    fun isModuleEnabled(sdkInstance: SdkInstance, context: Context) = ValidationUtils.isApiCallEnabled(sdkInstance, context)

    /**
     * Logs "synced true" or "synced false" and does nothing else.
     */
    @JvmField
    val defaultSyncListener: (Boolean) -> Unit = { isSynced -> Logger.log { "Core_CoreUtils syncData() : synced $isSynced" } }

    /**
     * Spreads the type parameters into buildSerialDescriptor and runs the DescriptorLambda with
     * the builder as its argument.
     */
    @JvmStatic
    fun buildDescriptor(serialName: String, kind: SerialKind, typeParameters: Array<SerialDescriptor>, builder: DescriptorLambda) =
        buildSerialDescriptor(serialName, kind, *typeParameters) { builder(this) }
}
