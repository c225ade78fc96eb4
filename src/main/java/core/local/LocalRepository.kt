/*
 * Reads one instance's stored SDK state, tracking flag and remote-log settings from its
 * preferences, and empties the database tables of the inbox, in-app, push and analytics features.
 * The preference keys are written by SdkComponent, and the privacy settings come from the init
 * config rather than from storage.
 */
package core.local

import android.content.Context
import app.config.TrackingOptOut
import app.model.SdkState
import app.storage.StorageMigrationHelper
import core.model.DeviceAttributeEntity
import model.SdkInstance
import remotelog.RemoteLogConfig
import storage.ComponentRegistry

/**
 * Reads and clears what one instance keeps on the device.
 */
class LocalRepository(val context: Context, val sdkInstance: SdkInstance, val storage: ComponentRegistry) {

    /**
     * Returns the same registry as storage, under another name.
     */
    val components get() = storage

    /**
     * A missing "sdk_enabled" key reads as true, so an instance with no stored state counts as
     * enabled. getSdkStatus, fetchSdkStatus and isSdkEnabled all go through this read.
     */
    fun getSdkState() = SdkState(storage.preferences.getBoolean("sdk_enabled", true))
    fun getSdkStatus() = getSdkState()
    fun fetchSdkStatus() = getSdkState()
    fun isSdkEnabled() = getSdkState().isEnabled

    /**
     * Uses the same SdkState wrapper as the SDK state. Without a stored value, tracking is on.
     */
    fun getTrackingConfig() = SdkState(storage.preferences.getBoolean("data_tracking_enabled", true))

    fun getPrivacyConfig(): TrackingOptOut = sdkInstance.initConfig.trackingOptOut

    /**
     * Without stored values, the log config has level 3, is disabled, and has expiry -1.
     */
    fun getLogConfig() = RemoteLogConfig(
        storage.preferences.getInt("remote_log_level", 3),
        storage.preferences.getBoolean("remote_log_enabled", false),
        storage.preferences.getLong("remote_log_expiry", -1L)
    )

    fun clearInboxData() = storage.dbAdapter.clearTable("MESSAGES")

    /**
     * Removes only the key-value rows matched by the "inapp_%" pattern. Other keys, such as
     * "remote_configuration", stay.
     */
    fun clearInAppData() = storage.dbAdapter.delete("KEY_VALUE_STORE", "key LIKE ?", arrayOf("inapp_%"))

    fun clearPushData() {
        storage.dbAdapter.clearTable("CAMPAIGNLIST")
        storage.dbAdapter.clearTable("PUSH_REPOST_CAMPAIGNS")
    }

    fun clearAnalyticsData() {
        storage.dbAdapter.clearTable("DATAPOINTS")
        storage.dbAdapter.clearTable("BATCH_DATA")
    }

    /** Replaces the stored value of the attribute. */
    fun storeDeviceAttribute(attribute: DeviceAttributeEntity) {
        // The old rows for the name are deleted before the insert, so lookups by name do not meet
        // an older value first.
        storage.dbAdapter.delete("USERATTRIBUTES", "attribute_name = ?", arrayOf(attribute.name))
        storage.dbAdapter.insert("USERATTRIBUTES", StorageMigrationHelper(context, sdkInstance).deviceAttributeToValues(attribute))
    }
}
