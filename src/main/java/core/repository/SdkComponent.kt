/*
 * Gives an instance's storage and its server calls one entry point. Preference writes, table
 * clearing and attribute lookups go through the instance's shared ComponentRegistry. fetchToken,
 * validateToken and syncConfig all build on request. syncConfig replaces sdkInstance.remoteConfig,
 * keeps the raw body in KEY_VALUE_STORE and the cache, and writes the log settings and sync
 * markers that LocalRepository reads back.
 */
package core.repository

import android.content.Context
import app.entity.DataPointEntity
import app.storage.StorageMigrationHelper
import app.storage.adapter.QueryParams
import app.storage.db.DatabaseHelper
import core.local.LocalRepository
import core.model.DeviceAttributeEntity
import org.json.JSONObject
import remoteconfig.RemoteConfig
import remotelog.RemoteLogConfig
import model.SdkInstance
import storage.ComponentRegistry
import java.net.HttpURLConnection
import java.net.URL

/**
 * The core repository of one instance: local storage and the calls to the SDK's server at
 * SdkConfig.baseUrl.
 */
class SdkComponent(val context: Context, val sdkInstance: SdkInstance) {

    /**
     * Comes from the per-instance map in ComponentRegistry.of, so this class and localRepository
     * share one database, one preference store and one cache.
     */
    private val registry = ComponentRegistry.of(sdkInstance, context)
    private val marshaller = StorageMigrationHelper(context, sdkInstance)

    val localRepository = LocalRepository(context, sdkInstance, registry)
    /**
     * Both storage and deviceStorage return localRepository itself.
     */
    val storage get() = localRepository
    val deviceStorage get() = localRepository

    fun clearAttributes() {
        registry.dbAdapter.clearTable("ATTRIBUTE_CACHE")
        registry.dbAdapter.clearTable("USERATTRIBUTES")
    }

    fun storeConfigSyncTime(time: Long) = registry.preferences.putLong("last_config_sync_time", time)

    fun storeConfigFetched(isFetched: Boolean) = registry.preferences.putBoolean("is_config_fetched", isFetched)

    fun storeLastSyncTime(time: Long) = registry.preferences.putLong("last_sync_time", time)

    fun clearCachedData() = registry.cache.clear()

    fun storeLogConfig(config: RemoteLogConfig) {
        registry.preferences.putInt(config.level, "remote_log_level")
        registry.preferences.putBoolean("remote_log_enabled", config.isEnabled)
        registry.preferences.putLong("remote_log_expiry", config.expiryTime)
    }

    /**
     * The cursor columns follow the order of the projection: 0 is the id, 1 the name, 2 the value.
     * Only the first matching row is read, no match gives null, and use closes the cursor either
     * way.
     */
    fun getDeviceAttribute(name: String): DeviceAttributeEntity? = registry.dbAdapter.query(
        "USERATTRIBUTES", QueryParams(arrayOf("_id", "attribute_name", "attribute_value"), "attribute_name = ?", arrayOf(name))
    ).use { if (it.moveToFirst()) DeviceAttributeEntity(it.getLong(0), it.getString(1), it.getString(2)) else null }

    fun addDataPoint(dataPoint: DataPointEntity) {
        registry.dbAdapter.insert("DATAPOINTS", marshaller.dataPointToValues(dataPoint))
    }

    /** Empties every table, the preferences and the cache. */
    fun clearData() {
        // commit writes the cleared preferences synchronously, before the cache is emptied.
        DatabaseHelper.TABLES.forEach { registry.dbAdapter.clearTable(it) }
        registry.preferences.preferences.edit().clear().commit()
        registry.cache.clear()
    }

    /** After a reset the next sync sends and fetches everything again. */
    fun resetState() {
        // Both sync times go to 0, so any later age check measures from the epoch.
        storeLastSyncTime(0L)
        storeConfigSyncTime(0L)
        registry.cache.clear()
    }

    fun setTrackingEnabled(isEnabled: Boolean) = registry.preferences.putBoolean("data_tracking_enabled", isEnabled)

    /** Asks the server for an authorization token; the callbacks get the outcome. */
    fun fetchToken(onSuccess: (Any?) -> Any, onFailure: () -> Any): String? {
        // A non-null body makes this a POST. No token is sent, because this call is what obtains
        // one.
        val (code, body) = request("/v1/sdk/authorize", JSONObject().put("app_id", sdkInstance.initConfig.appId).toString(), null)
        // Any status other than 200, or a 200 with no "token" field, gives "". Both lead to
        // onFailure and a null return.
        val token = if (code == HttpURLConnection.HTTP_OK) JSONObject(body).optString("token", "") else ""
        if (token.isBlank()) {
            onFailure()
            return null
        }
        onSuccess(token)
        return token
    }

    /**
     * Only a status of exactly 200 counts as valid. A failed connection gives -1 and so false.
     */
    fun validateToken(token: String): Boolean =
        request("/v1/sdk/verify", JSONObject().put("app_id", sdkInstance.initConfig.appId).toString(), token).first == HttpURLConnection.HTTP_OK

    /** Fetches the remote config, applies it and stores it with its log settings. */
    fun syncConfig(): Boolean {
        // With a null body the request is a GET, and the app id goes in the query string.
        val (code, body) = request("/v3/sdkconfig?app_id=" + sdkInstance.initConfig.appId, null, null)
        // On failure nothing is written and the previous remoteConfig stays in place.
        if (code != HttpURLConnection.HTTP_OK) return false
        val json = JSONObject(body)
        sdkInstance.remoteConfig = RemoteConfig.fromJson(json)
        val values = android.content.ContentValues()
        values.put("key", "remote_configuration")
        values.put("value", body)
        values.put("timestamp", System.currentTimeMillis())
        // CONFLICT_REPLACE swaps out a conflicting row instead of failing, so repeated syncs do
        // not make the insert throw.
        registry.dbAdapter.databaseHelper.writableDatabase.insertWithOnConflict(
            "KEY_VALUE_STORE", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE
        )
        registry.cache["remote_configuration"] = body
        val logConfig = sdkInstance.remoteConfig.logConfig
        // The level and flag come from the parsed config, whose defaults are 3 and false. The
        // expiry is read straight from "log_expiry", with -1 when that key is absent.
        storeLogConfig(RemoteLogConfig(logConfig.level, logConfig.isEnabled, json.optLong("log_expiry", -1L)))
        storeConfigSyncTime(System.currentTimeMillis())
        storeConfigFetched(true)
        return true
    }

    /** Sends body (a POST when not null) and returns the status code and response text; -1 when unreachable. */
    fun request(path: String, body: String?, token: String?): Pair<Int, String> = try {
        // The path is appended to baseUrl as given. For example, "/v1/sdk/verify" becomes baseUrl
        // + "/v1/sdk/verify".
        val connection = URL(sdkInstance.initConfig.baseUrl + path).openConnection() as HttpURLConnection
        // The connect and read timeouts are both 10 seconds. A timeout ends up in the catch block
        // as code -1.
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        if (token != null) connection.setRequestProperty("Authorization", "Bearer $token")
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val code = connection.responseCode
        // Status codes of 400 and up read errorStream, which can be null. A null stream gives an
        // empty body.
        val stream = if (code < 400) connection.inputStream else connection.errorStream
        Pair(code, stream?.bufferedReader()?.use { it.readText() } ?: "")
    } catch (t: Throwable) {
        sdkInstance.logger.log(1, t) { "Core_ApiManager request() : $path" }
        Pair(-1, "")
    }
}
