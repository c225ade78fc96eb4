/*
 * Holds the config synced from the server. fromJson falls back, key by key, to the values of a
 * default instance. copyWithLogConfig swaps only the log settings and keeps the other fields.
 */
package remoteconfig

import app.config.DataSyncConfig
import app.config.EncryptionSettings
import org.json.JSONObject

/**
 * By default the TTL is 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, which is thirty days in
 * milliseconds.
 */
class RemotePushConfig(val campaignTtl: Long)

/**
 * Config synced from the server; fromJson keeps the defaults for keys the response leaves out.
 */
data class RemoteConfig(
    val isEnabled: Boolean = true,
    val logConfig: EncryptionSettings = EncryptionSettings(3, false),
    val syncConfig: DataSyncConfig = DataSyncConfig(),
    val pushConfig: RemotePushConfig = RemotePushConfig(30L * 24 * 60 * 60 * 1000)
) {
    companion object {
        @JvmStatic
        fun copyWithLogConfig(config: RemoteConfig, logConfig: EncryptionSettings) = config.copy(logConfig = logConfig)

        @JvmStatic
        fun fromJson(json: JSONObject): RemoteConfig {
            // The default instance supplies each fallback. For example, a response without
            // "sync_interval" keeps default.syncConfig.syncInterval.
            val default = RemoteConfig()
            // The log settings fall back to the literals 3 and false, the same values as the
            // default logConfig.
            return RemoteConfig(
                json.optBoolean("enabled", default.isEnabled),
                EncryptionSettings(json.optInt("log_level", 3), json.optBoolean("remote_logging", false)),
                DataSyncConfig(
                    json.optLong("sync_interval", default.syncConfig.syncInterval),
                    json.optInt("max_batch_retry", default.syncConfig.maxReportAddBatchRetry)
                ),
                RemotePushConfig(json.optLong("push_ttl", default.pushConfig.campaignTtl))
            )
        }
    }
}
