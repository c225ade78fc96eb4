/*
 * Serializable settings types with their defaults, default providers and the serializer values
 * that SdkConfig's serializer uses. A property that has a default may be missing from the input.
 * EncryptionSettings and InAppConfig declare no defaults, so all of their properties must be
 * present when decoding.
 */
package app.config

import kotlinx.serialization.Serializable

@Serializable
data class CardConfig(val isEnabled: Boolean = true)

@Serializable
data class NotificationIcon(
    val smallIconId: Int = -1,
    val largeIconId: Int = -1,
    val notificationColor: Int = -1,
    val largeIconEnabled: Boolean = true
)

@Serializable
data class PushConfig(val smallIcon: NotificationIcon = NotificationIcon())

/** A level and an on/off switch: used for log settings and, with the level unused, for encryption. */
@Serializable
data class EncryptionSettings(val level: Int, val isEnabled: Boolean) {
    /**
     * Level 3 is info in SdkLogger's numbering.
     */
    constructor(isEnabled: Boolean) : this(3, isEnabled)
}

@Serializable
data class TrackingOptOut(val isOptedOut: Boolean = false)

@Serializable
data class RttConfig(val isEnabled: Boolean = true)

@Serializable
data class InAppConfig(val campaigns: List<String>)

/** syncInterval is in seconds. */
@Serializable
data class DataSyncConfig(val syncInterval: Long = 3600, val maxReportAddBatchRetry: Int = 5)

/**
 * Storage encryption starts switched off.
 */
@Serializable
data class StorageEncryptionConfig(val encryption: EncryptionSettings = EncryptionSettings(false))

@Serializable
data class NetworkAuthorizationConfig(val isEnabled: Boolean = false)

@Serializable
data class NetworkRequestConfig(val base: NetworkAuthorizationConfig = NetworkAuthorizationConfig())

@Serializable
data class UserRegistrationConfig(val isEnabled: Boolean = false)

/**
 * DEFAULT is the environment name used when none is given.
 */
@Serializable
data class EnvironmentConfig(val currentEnvironment: String = "DEFAULT")

@Serializable
enum class ConfigType { SEGMENT, MPARTICLE }

/**
 * Each defaultValue() call returns a new instance, but data class equality still makes two
 * defaults compare equal.
 */
object PushConfigDefaults {
    fun defaultValue() = PushConfig()
}

object TrackingOptOutDefaults {
    fun defaultValue() = TrackingOptOut()
}

object InAppDefaults {
    /**
     * A shared empty list, so a fresh InAppConfig has no campaigns.
     */
    val campaigns: List<String> = emptyList()
}

object StorageEncryptionConfigDefaults {
    fun defaultValue() = StorageEncryptionConfig()
}

object NetworkRequestConfigDefaults {
    fun defaultValue() = NetworkRequestConfig()
}

/**
 * These are generated by the kotlinx serialization plugin, and SdkConfig.typeSerializers lists
 * them alongside the built-in serializers.
 */
val CardConfigSerializer = CardConfig.serializer()
val PushConfigSerializer = PushConfig.serializer()
val EncryptionSettingsSerializer = EncryptionSettings.serializer()
val RttConfigSerializer = RttConfig.serializer()
val DataSyncConfigSerializer = DataSyncConfig.serializer()
val StorageEncryptionConfigSerializer = StorageEncryptionConfig.serializer()
val NetworkRequestConfigSerializer = NetworkRequestConfig.serializer()
val UserRegistrationConfigSerializer = UserRegistrationConfig.serializer()
val EnvironmentConfigSerializer = EnvironmentConfig.serializer()
