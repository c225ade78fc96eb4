/*
 * Builds a log payload when invoked; taskId selects what it builds from subject. Most ids return a
 * fixed prefix or a string with subject interpolated. Ids 3, 5, 6 and 19 return a one-element list
 * of LogData holding subject serialised as text. Ids 8, 10 and 11 delegate to description or
 * descriptor helpers.
 */
package app.tasks

import androidx.lifecycle.LifecycleEventHolder
import androidx.lifecycle.LifecycleEvents
import app.push.model.NotificationMetaData
import descriptors.BasicDescriptor
import kotlin.jvm.internal.Lambda
import messages.DescriptorLambda
import model.DataHolder
import model.SdkInstance
import network.FailureResponse
import network.SuccessResponse
import org.json.JSONObject
import remotelog.LogData
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import serialsupport.DescriptorUtils
import serialsupport.ObjectSerializer
import utils.CoreUtils

/**
 * subject may be null for ids that return a fixed string. Ids that cast subject throw if it is
 * null or of another type.
 */
class LogMessageLambda(val taskId: Int, val subject: Any?) : Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        when (taskId) {
            0 -> {
                return "Core__RemoteLogManager setupLogger() : $subject"
            }
            1 -> {
                return "SDKDebugger_1.2.0_DebuggerViewModelFactory create(): "
            }
            2 -> {
                return "fetchAuthorities(): blockedAuthorities = $subject"
            }
            3 -> { val batchData = subject as JSONObject
                // The JSONObject's string form is labelled BatchData.
                return listOf(LogData("BatchData", batchData.toString()))
            }
            4 -> {
                return "Core_ResponseParser parseConfigApiResponse() : "
            }
            5 -> { val obj = subject as SuccessResponse
                // The response is encoded with its generated serializer; ids 5 and 6 differ only
                // in the response type and the label.
                return listOf(LogData("ResponseSuccess", JsonEncoder.encode(SuccessResponse.serializer(), obj)))
            }
            6 -> { val failure = subject as FailureResponse
                return listOf(LogData("ResponseFailure", JsonEncoder.encode(FailureResponse.serializer(), failure)))
            }
            7 -> { val c = subject as DataHolder
                // The payload must be a String. For example, a payload "X" gives "X execute(): ".
                return c.payload as String + " execute(): "
            }
            8 -> {
                return LifecycleEvents.describe(subject as LifecycleEventHolder)
            }
            9 -> {
                return "Core_ComplianceHelper updateSdkState(): $subject"
            }
            10 -> { val descriptor = subject as BasicDescriptor
                return DescriptorUtils.describe(descriptor, descriptor.typeDescriptors)
            }
            11 -> {
                val kind = StructureKind.OBJECT
                val typeParameters = emptyArray<SerialDescriptor>()
                val serializer = subject as ObjectSerializer
                // Builds an object-kind descriptor named kotlin.Unit with no type parameters and
                // passes the serializer to the DescriptorLambda builder.
                return CoreUtils.buildDescriptor("kotlin.Unit", kind, typeParameters, DescriptorLambda(2, serializer))
            }
            12 -> {
                return "Core_PropertiesBuilder putAttrObject() "
            }
            13 -> {
                return "Core_ScreenNameTrackingHelper trackScreenNames() : Tracking Screen Names "
            }
            14 -> {
                return "FCM_7.2.0_MoEFireBaseHelper passPushPayload() : "
            }
            15 -> {
                return "FCM_7.2.0_FcmController processToken() : "
            }
            16 -> {
                return "PushBase_8.3.0_MoEPushHelper isFromMoEngagePlatform() : "
            }
            17 -> {
                return "PushBase_8.3.0_ImageHelper getBitmapFromUrl(): Image Url is Blank"
            }
            18 -> { val message = subject as NotificationMetaData
                // Reads the auto-dismiss time from the add-on features of the notification's
                // payload.
                return "PushBase_8.3.0_NotificationBuilder addAutoDismissIfAny() : Dismiss time: ${message.payload.addOnFeatures.autoDismissTime}"
            }
            19 -> {
                val stringSerializer = String.serializer()
                // The map is encoded as String to String, so any key or value that is not a String
                // fails during encoding.
                val payload = JsonEncoder.encode(MapSerializer(stringSerializer, stringSerializer), subject as Map<*, *>)
                return listOf(LogData("PushPayload", payload))
            }
            20 -> {
                return "PushBase_8.3.0_ActionHandler onActionPerformed() : $subject"
            }
            21 -> {
                return "Core_EnvironmentHandler clearCachedData() : "
            }
            22 -> {
                val sdkInstance = subject as SdkInstance
                return "Core_EnvironmentHandler setupEnvironment() : Current Environment: ${sdkInstance.initConfig.environmentConfig.currentEnvironment}"
            }
            else -> {
                // Every other id, including unknown ones, falls back to the saved-environment
                // message.
                return "Core_EnvironmentHandler setupEnvironment() : Saved Environment: $subject"
            }
        }
    }

    /**
     * Drops its middle argument and keeps only taskId and subject.
     */
    constructor(taskId: Int, ignored: Any?, subject: Any?) : this(taskId, subject)
}
