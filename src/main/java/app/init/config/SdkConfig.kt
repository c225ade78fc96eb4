/*
 * Holds the init settings as mutable fields, each starting at its default, and lists a serializer
 * for each field for SdkConfig's serializer. DiagnosticsAction supplies debugger log text.
 */
package app.init.config

import app.config.CardConfig
import app.config.CardConfigSerializer
import app.config.ConfigType
import app.config.DataSyncConfig
import app.config.DataSyncConfigSerializer
import app.config.EncryptionSettings
import app.config.EncryptionSettingsSerializer
import app.config.EnvironmentConfig
import app.config.EnvironmentConfigSerializer
import app.config.InAppConfig
import app.config.InAppDefaults
import app.config.NetworkRequestConfigDefaults
import app.config.NetworkRequestConfigSerializer
import app.config.PushConfigDefaults
import app.config.PushConfigSerializer
import app.config.RttConfig
import app.config.RttConfigSerializer
import app.config.StorageEncryptionConfigDefaults
import app.config.StorageEncryptionConfigSerializer
import app.config.TrackingOptOut
import app.config.TrackingOptOutDefaults
import app.config.UserRegistrationConfig
import app.config.UserRegistrationConfigSerializer
import app.datacenter.DataCenter
import state.StateHandler
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

object DataCenterDefaults {
    /**
     * DATA_CENTER_1 is the data center used when none is set.
     */
    val value = DataCenter.DATA_CENTER_1
}

/**
 * The init config. Every setting starts at the default that InitConfigSerializer compares
 * against. The constructor argument is not used; the serializer passes 0.
 */
class SdkConfig(unused: Int = 0) {
    /**
     * Stays empty until the app sets its id.
     */
    var appId: String = ""
    var dataCenter = DataCenterDefaults.value
    var cardConfig = CardConfig()
    var push = PushConfigDefaults.defaultValue()
    /**
     * Level 3 (info), with logging switched off.
     */
    var log = EncryptionSettings(3, false)
    var trackingOptOut = TrackingOptOutDefaults.defaultValue()
    var rtt = RttConfig()
    var inApp = InAppConfig(InAppDefaults.campaigns)
    var dataSync = DataSyncConfig()
    /**
     * Null means no integration partner is set.
     */
    var integrationPartner: ConfigType? = null
    var storageSecurityConfig = StorageEncryptionConfigDefaults.defaultValue()
    var networkRequestConfig = NetworkRequestConfigDefaults.defaultValue()
    var userRegistrationConfig = UserRegistrationConfig()
    var environmentConfig = EnvironmentConfig()

    /** Base address of the SDK's server; App reads it from the api_base_url setting. */
    var baseUrl: String = ""

    /**
     * The array lines up with the fields from appId to environmentConfig, with one entry each in
     * declaration order, 14 in all. baseUrl has no entry, so a new field needs its serializer
     * added at the matching position.
     */
    companion object {
        /** One serializer per element, in descriptor order. */
        val typeSerializers: Array<KSerializer<*>> = arrayOf(
            String.serializer(), DataCenter.serializer(), CardConfigSerializer, PushConfigSerializer,
            EncryptionSettingsSerializer, TrackingOptOut.serializer(), RttConfigSerializer, InAppConfig.serializer(),
            DataSyncConfigSerializer, ConfigType.serializer(), StorageEncryptionConfigSerializer,
            NetworkRequestConfigSerializer, UserRegistrationConfigSerializer, EnvironmentConfigSerializer
        )
    }
}

/**
 * Kind 8 adds the state handler's value to the text, and every other kind gives the bare prefix.
 * The text is built only when invoked.
 */
class DiagnosticsAction(val stateHandler: StateHandler, val kind: Int) : () -> String {
    override fun invoke(): String = when (kind) {
        8 -> "SDKDebugger_1.2.0_DebuggerManager startDebugger() : state ${stateHandler.value}"
        else -> "SDKDebugger_1.2.0_DebuggerManager startDebugger() : "
    }
}
