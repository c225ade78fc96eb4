/*
 * Moves preference entries and database rows between plain and encrypted storage, and records
 * which storage state is now active. Each row is read through one instance's read helpers, which
 * decrypt its value column when that instance needs it. It is then written through another
 * instance's to-values helpers, which encrypt the same column when enabled, so one read/write pair
 * converts a row in either direction. migrateDatabase runs this table by table and then passes
 * control to the push and module handlers. resetStorage migrates preferences, then the database,
 * then drops cached adapters so later access reopens storage in the new state.
 */
package app.storage

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.os.Bundle
import android.provider.BaseColumns
import app.push.model.CampaignPayload
import app.config.EncryptionSettings
import app.config.StorageEncryptionConfig as StorageConfig
import app.core.StorageFactory
import app.core.internal.CommonStorageHelper
import app.entity.AttributeEntity
import app.entity.BatchEntity
import app.entity.DataPointEntity
import app.entity.KeyValueEntity
import app.entity.PushDataEntity
import app.init.config.SdkConfig
import core.CoreInstanceProvider
import app.push.campaign.PushCampaignManager as PushHandler
import app.tasks.Logger
import core.model.DeviceAttributeEntity
import app.model.MigrationContext
import model.SdkInstance
import app.model.SdkState
import app.module.ModuleManager
import app.storage.adapter.QueryParams
import app.storage.db.DatabaseHelper
import app.storage.db.DbAdapter
import app.storage.encrypted.EncryptedStorageManager
import app.storage.prefs.SharedPrefState
import app.storage.prefs.StorageEncryptionState
import app.storage.schema.DbProjections
import app.util.clearData
import app.util.clearPreference
import app.util.decryptIfRequired
import app.util.encryptIfEnabled
import app.util.getPreference
import app.util.isStorageEncryptionEnabled
import com.moengage.core.internal.push.PushManager
import org.json.JSONException
import org.json.JSONObject
import storage.ComponentRegistry

// Description: Utility to migrate preferences and database data between plain and encrypted storage
internal class StorageMigrationHelper(
    private val context: Context,
    private val sdkInstance: SdkInstance
) {

    /**
     * Copies every supported entry from the preference file that matches currentState into the
     * storage provider from StorageFactory. Any throwable is logged and swallowed, so callers go
     * on even when the copy is partial.
     */
    internal fun migratePreferences(currentState: SharedPrefState) {
        try {
            sdkInstance.logger.log { "Starting preference migration" }

            // Only the pairing of plain state and disabled encryption means there is nothing to
            // move. ENCRYPTED with encryption disabled still goes ahead, which is the path
            // resetStorage relies on.
            if (currentState == SharedPrefState.NON_ENCRYPTED
                && !isStorageEncryptionEnabled(sdkInstance)
            ) {
                sdkInstance.logger.log {
                    "Storage encryption is not enabled. Skipping pref migration"
                }
                return
            }

            val sharedPreference: SharedPreferences =
                getSharedPreferences(currentState) ?: run {
                    sdkInstance.logger.log {
                        "Not able to get shared preference instance. Skipping preference migration"
                    }
                    return
                }
            val storageProvider = StorageFactory.getSharedPreference(sdkInstance, context)
            // The entries are read before the clear below empties the file, so the values to copy
            // are already held in cacheMap.
            val cacheMap: Map<String, *> = sharedPreference.all
            val preferenceName = when (currentState) {
                SharedPrefState.NON_ENCRYPTED -> "pref_moe"
                else -> "pref_moe_encrypted"
            }
            // commit() writes synchronously, so the file is empty before any entry is written back
            // through storageProvider.
            getPreference(context, preferenceName).edit().clear().commit()
            // Entries of a type not listed here, such as null, are dropped without a log. For
            // example, a map of {"a" to "x", "b" to 5} writes one string and one int.
            cacheMap.forEach { (key, value) ->
                when (value) {
                    is String -> storageProvider.putString(key, value)
                    is Set<*> -> {
                        // Empty sets are skipped, so an empty set stored under a key does not
                        // reappear after migration.
                        @Suppress("UNCHECKED_CAST")
                        if (value.isNotEmpty()) storageProvider.putStringSet(key, value as Set<String>)
                    }

                    is Int -> storageProvider.putInt(value, key)
                    is Long -> storageProvider.putLong(key, value)
                    is Float -> storageProvider.putFloat(value, key)
                    is Boolean -> storageProvider.putBoolean(key, value)
                }
            }

            sdkInstance.logger.log { "Preference migration completed." }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "Preference migration failed." }
        }
    }

    /**
     * Returns null for any state other than the two handled here. It also returns null when no
     * encrypted storage handler is registered, and migratePreferences then logs and stops.
     */
    internal fun getSharedPreferences(currentState: SharedPrefState): SharedPreferences? {
        sdkInstance.logger.log {
            "Shared preference migration state $currentState."
        }

        val instanceMeta = sdkInstance.instanceMeta
        return when (currentState) {
            SharedPrefState.NON_ENCRYPTED -> getPreference(context, "pref_moe")
            SharedPrefState.ENCRYPTED -> EncryptedStorageManager.handler?.getEncryptedSharedPreference(
                context,
                instanceMeta
            )

            else -> {
                sdkInstance.logger.log {
                    "Shared preference state is not defined. Skipping preference migration"
                }
                null
            }
        }
    }

    /**
     * Reads the state through the core repository for this instance, not from the preferences this
     * class writes.
     */
    internal fun getSdkState(): SdkState {
        return CoreInstanceProvider.getRepository(sdkInstance, context).localRepository.getSdkState()
    }

    /**
     * Column positions are fixed: 1 is the name and 2 is the value, which is the only one
     * decrypted. The cursor's projection must keep this order.
     */
    internal fun readDeviceAttribute(cursor: Cursor): DeviceAttributeEntity {
        return DeviceAttributeEntity(
            cursor.getString(1),
            decryptIfRequired(sdkInstance, context, cursor.getString(2))
        )
    }

    /**
     * Reads column 0 as the id, 1 as the key, 2 as the decrypted value and 3 as the timestamp.
     */
    internal fun readKeyValue(cursor: Cursor): KeyValueEntity {
        return KeyValueEntity(
            cursor.getLong(0),
            cursor.getString(1),
            decryptIfRequired(sdkInstance, context, cursor.getString(2)),
            cursor.getLong(3)
        )
    }

    /**
     * Any failure, including a bad column or a failed decrypt, yields null instead of throwing, so
     * the caller must handle a missing row.
     */
    internal fun readTemplateCampaign(cursor: Cursor): KeyValueEntity? {
        return try {
            val id = cursor.getLong(0)
            val campaignId = cursor.getString(1)
            val expiryTime = cursor.getLong(3)
            val campaignPayload = decryptIfRequired(sdkInstance, context, cursor.getString(2))
            KeyValueEntity(id, campaignId, expiryTime, campaignPayload)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "readTemplateCampaign() : Could not read from cursor." }
            null
        }
    }

    /**
     * Column 0 is the id, 1 is the time and 2 is the decrypted data point text.
     */
    internal fun readDataPoint(cursor: Cursor): DataPointEntity {
        return DataPointEntity(
            cursor.getLong(0),
            cursor.getLong(1),
            decryptIfRequired(sdkInstance, context, cursor.getString(2))
        )
    }

    /**
     * Only column 2 is decrypted. The name in column 1, the time in column 3 and the type in
     * column 4 are read as stored.
     */
    internal fun readAttribute(cursor: Cursor): AttributeEntity {
        return AttributeEntity(
            cursor.getString(1),
            decryptIfRequired(sdkInstance, context, cursor.getString(2)),
            cursor.getLong(3),
            cursor.getString(4)
        )
    }

    /**
     * A null retry reason in column 3 becomes "[]". The decrypted column 1 must be valid JSON, or
     * JSONObject throws, and inside migrateDatabase that ends the batch table's loop.
     */
    internal fun readBatchEntity(cursor: Cursor): BatchEntity {
        return BatchEntity(
            cursor.getLong(0),
            JSONObject(decryptIfRequired(sdkInstance, context, cursor.getString(1))),
            cursor.getInt(2),
            cursor.getString(3) ?: "[]",
        )
    }

    /**
     * Looks the column up by name, not position. A missing column gives -1 and a null result, and
     * any exception is logged and also gives null.
     */
    internal fun readCampaignPayload(cursor: Cursor): CampaignPayload? {
        return try {
            val index =
                cursor.getColumnIndex("campaign_payload")
            if (index != -1) {
                val campaignPayloadString: String =
                    decryptIfRequired(sdkInstance, context, cursor.getString(index))
                val campaignPayloadJson = JSONObject(campaignPayloadString)
                val payloadBundle = jsonToBundle(campaignPayloadJson)

                // The JSON is first flattened into a Bundle because the push handler parses a
                // Bundle, not JSON.
                return PushHandler(sdkInstance)
                    .parse(payloadBundle)
            }
            return null
        } catch (expected: Exception) {
            Logger.print(1, expected) { "readCampaignPayload : Could not read from cursor." }
            null
        }
    }

    /**
     * Copies top-level JSON values into a Bundle by their runtime type. For example,
     * {"t":"x","n":3,"f":true} gives putString, putInt and putBoolean. Values of types not listed,
     * such as arrays or JSON null, are left out.
     */
    internal fun jsonToBundle(json: JSONObject): Bundle {
        val bundle = Bundle()
        try {
            val iterator: Iterator<String> = json.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = json.get(key)
                if (value is String) {
                    bundle.putString(key, value)
                } else if (value is Int) {
                    bundle.putInt(key, value)
                } else if (value is Boolean) {
                    bundle.putBoolean(key, value)
                } else if (value is Double) {
                    bundle.putDouble(key, value)
                } else if (value is Float) {
                    bundle.putFloat(key, value)
                } else if (value is Long) {
                    bundle.putLong(key, value)
                } else if (value is JSONObject) {
                    jsonToBundle(value)
                }
            }
        } catch (e: JSONException) {
            // A JSONException mid-loop is logged, and the Bundle built so far is still returned.
            Logger.print(1, e) { "jsonToBundle: Exception while converting Json object to bundle" }
        }
        return bundle
    }

    /**
     * No _ID is written, so the insert does not carry over the source row id. Only the value is
     * encrypted.
     */
    internal fun deviceAttributeToValues(deviceAttribute: DeviceAttributeEntity): ContentValues {
        return ContentValues().apply {
            put(
                "attribute_name",
                deviceAttribute.name
            )
            put(
                "attribute_value",
                encryptIfEnabled(sdkInstance, context, deviceAttribute.value)
            )
        }
    }

    internal fun keyValueToValues(entity: KeyValueEntity): ContentValues {
        return ContentValues().apply {
            // An id of -1 marks an entity with no id, so _ID is left out of the insert. Any other
            // id is copied so the row keeps its id in the target table.
            if (entity.id != -1L) {
                put(BaseColumns._ID, entity.id)
            }
            // Key and timestamp stay as plain text; only value passes through encryptIfEnabled,
            // matching readKeyValue, which decrypts only column 2.
            put("key", entity.key)
            put(
                "value",
                encryptIfEnabled(sdkInstance, context, entity.value)
            )
            put("timestamp", entity.timestamp)
        }
    }

    internal fun templateCampaignToValues(templateCampaignEntity: KeyValueEntity): ContentValues {
        return ContentValues().apply {
            // The same -1 rule applies here. The entity's key is written as campaign_id, its value
            // as the encrypted campaign_payload and its timestamp as expiry_time.
            if (templateCampaignEntity.id != -1L) {
                put(BaseColumns._ID, templateCampaignEntity.id)
            }
            put(
                "campaign_payload",
                encryptIfEnabled(sdkInstance, context, templateCampaignEntity.value)
            )
            put("expiry_time", templateCampaignEntity.timestamp)
            put("campaign_id", templateCampaignEntity.key)
        }
    }

    internal fun dataPointToValues(dataPoint: DataPointEntity): ContentValues {
        return ContentValues().apply {
            // Keeps the source id unless it is -1, so data point ids carry over between databases.
            if (dataPoint.id != -1L) {
                put(BaseColumns._ID, dataPoint.id)
            }
            put("gtime", dataPoint.time)
            put(
                "details",
                encryptIfEnabled(sdkInstance, context, dataPoint.dataPoint)
            )
        }
    }

    /**
     * No _ID is written, and only the value column is encrypted. Name, time and datatype are
     * copied as they are.
     */
    internal fun attributeToValues(attribute: AttributeEntity): ContentValues {
        return ContentValues().apply {
            put("name", attribute.name)
            put(
                "value",
                encryptIfEnabled(sdkInstance, context, attribute.value)
            )
            put(
                "last_tracked_time",
                attribute.lastTrackedTime
            )
            put("datatype", attribute.dataType)
        }
    }

    internal fun batchToValues(batchEntity: BatchEntity): ContentValues {
        return ContentValues().apply {
            if (batchEntity.id != -1L) {
                put(BaseColumns._ID, batchEntity.id)
            }
            // The batch JSON is turned back into text before encryption, because the read side
            // decrypts a string and then parses it.
            put(
                "batch_data",
                encryptIfEnabled(sdkInstance, context, batchEntity.batchData.toString())
            )
            put(
                "retry_count",
                batchEntity.retryCount
            )
            put("retry_reason", batchEntity.retryReason)
        }
    }

    /**
     * Uses the passed sdkInstance and context rather than this object's fields. Each stage has its
     * own error handling, so a failed database step does not stop the caches from being reset.
     */
    internal fun resetStorage(sdkInstance: SdkInstance, context: Context) {
        sdkInstance.logger.log { "resetStorage() : Resetting encrypted storage to normal storage" }
        val storageMigrationHelper =
            StorageMigrationHelper(
                context = context,
                sdkInstance = sdkInstance
            )

        sdkInstance.logger.log { "resetStorage() : Migrating shared preferences to non-encrypted." }
        // migratePreferences catches its own errors, so the database step below runs even if this
        // one fails.
        storageMigrationHelper.migratePreferences(SharedPrefState.NON_ENCRYPTED)

        try {
            sdkInstance.logger.log { "resetStorage() : Migrating database." }
            // A separate config with encryption turned off, carrying over the card config, backs
            // the source adapter. Rows are therefore read with that instance's settings and
            // written with the live instance's settings.
            val appConfig = SdkConfig()
            appConfig.storageSecurityConfig =
                StorageConfig(
                    EncryptionSettings(
                        false
                    )
                )
            appConfig.cardConfig = sdkInstance.initConfig.cardConfig
            val tempSdkInstance = SdkInstance(sdkInstance.instanceMeta, appConfig, sdkInstance.remoteConfig)
            val fromDbAdapterTemp: DbAdapter = DbAdapter(context, tempSdkInstance)
            val toDbAdapter: DbAdapter = DbAdapter(context, sdkInstance)
            migrateDatabase(context, tempSdkInstance, sdkInstance, fromDbAdapterTemp, toDbAdapter)
            // Both connections are closed before the database named below is deleted. Deleting it
            // while a handle is still open would leave that handle pointing at a removed file.
            fromDbAdapterTemp.databaseHelper.writableDatabase.close()
            toDbAdapter.databaseHelper.writableDatabase.close()

            context.deleteDatabase("MOEInteractions")
            sdkInstance.logger.log { "resetStorage() : Migrated database." }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "resetStorage() : Could not migrate DB." }
        }

        // Drop the cached storage adapter so that it is created again for the new state
        synchronized(StorageFactory::class.java) {
            // The removal is synchronized on the StorageFactory class so it does not race other
            // code that uses the same lock on this map.
            StorageFactory.storageAdapters.remove("YOUR_APP_ID")
        }
        // Reopen the registry's database too, so later writes go to the database of the new state
        ComponentRegistry.of(sdkInstance, context).run { dbAdapter.databaseHelper.close(); dbAdapter = DbAdapter(context, sdkInstance) }
        // Logged after the registry adapter is replaced, even when the database step above failed
        // and was only logged.
        sdkInstance.logger.log { "resetStorage() : Reset to plain text storage completed successfully." }
    }

    /**
     * newState is only logged. The inner try lets clearData run even if clearing the encrypted
     * preference file throws.
     */
    internal fun clearEncryptedStorage(
        context: Context,
        sdkInstance: SdkInstance,
        newState: SharedPrefState
    ) {
        sdkInstance.logger.log {
            "clearEncryptedStorage() : Clear encrypted storage on failure. $newState"
        }
        try {
            sdkInstance.logger.log { "clearEncryptedStorage() : Clearing storage." }
            try {
                sdkInstance.logger.log { "clearEncryptedStorage() : Clearing encrypted preferences." }
                val sharedPreferenceName = "pref_moe_encrypted"

                sdkInstance.logger.log {
                    "clearPreference() : file_name = $sharedPreferenceName"
                }

                clearPreference(context, sharedPreferenceName)
            } catch (e: Throwable) {
                sdkInstance.logger.log(1, e) { "clearEncryptedStorage() : Could not clear encrypted preferences." }
            }
            // Runs after the encrypted preference file is cleared. Any throwable from it reaches
            // the outer catch and is only logged.
            clearData(sdkInstance, context)
            sdkInstance.logger.log { "clearEncryptedStorage() : Storage cleared." }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "Error resetting storage." }
        }
    }

    /**
     * Writes both state values into the common preference that StorageFactory returns.
     */
    internal fun updateStorageState(
        storageEncryptionState: StorageEncryptionState,
        sharedPrefState: SharedPrefState
    ) {
        sdkInstance.logger.log { "updateStorageState() : Updating storage state." }
        // The common storage helper is created when absent, so it is set before the two
        // getCommonPreference calls below.
        if (StorageFactory.commonStorageHelper == null) {
            StorageFactory.commonStorageHelper = CommonStorageHelper()
        }
        // The encryption state is stored as its ordinal, so reordering StorageEncryptionState's
        // constants changes what stored numbers mean.
        StorageFactory.getCommonPreference(context)
            .putInt(storageEncryptionState.ordinal, "is_storage_encryption_enabledYOUR_APP_ID")
        // The preference state is stored by its enum name, so renaming a SharedPrefState constant
        // changes what is written here.
        StorageFactory.getCommonPreference(context)
            .putString("core_moengage_pref_stateYOUR_APP_ID", sharedPrefState.name)
    }

    companion object {
        /**
         * Tables are copied in a fixed order, each in its own try/finally, so a failure in one
         * table is logged and the next still runs. Rows go in one insert at a time, so an error
         * mid-table keeps the rows already inserted and skips the rest of that table. There is no
         * transaction around the copy.
         */
        internal fun migrateDatabase(
            context: Context,
            unencryptedSdkInstance: SdkInstance,
            encryptedSdkInstance: SdkInstance,
            unencryptedDbAdapter: DbAdapter,
            encryptedDbAdapter: DbAdapter
        ) {
            val migrationContext = MigrationContext(
                context,
                unencryptedSdkInstance,
                encryptedSdkInstance,
                unencryptedDbAdapter,
                encryptedDbAdapter
            )
            // Both casts run outside every try block, so if one fails the exception leaves
            // migrateDatabase before any table is copied.
            val migrationHelper =
                migrationContext.storageMigrationHelper as StorageMigrationHelper
            // This helper reads and decrypts rows from the source adapter. migrationHelper
            // converts them back to ContentValues and encrypts them as its own instance requires.
            val legacyToV3MigrationHelper =
                migrationContext.legacyToV3MigrationHelper as StorageMigrationHelper

            var attributeCursor: Cursor? = null
            try {
                encryptedSdkInstance.logger.log { "migrateDatabase() : Migrating attribute cache." }
                attributeCursor = unencryptedDbAdapter.query(
                    "ATTRIBUTE_CACHE",
                    QueryParams(DbProjections.ATTRIBUTE_CACHE, null)
                )
                // A null cursor or an empty table skips the loop. The finally block still closes
                // any cursor that was opened.
                if (attributeCursor != null && attributeCursor.moveToFirst()) {
                    do {
                        val attributeEntity: AttributeEntity =
                            legacyToV3MigrationHelper.readAttribute(attributeCursor)
                        encryptedDbAdapter.insert(
                            "ATTRIBUTE_CACHE",
                            migrationHelper.attributeToValues(attributeEntity)
                        )
                    } while (attributeCursor.moveToNext())
                }
                encryptedSdkInstance.logger.log { "migrateDatabase() : Attribute cache migrated." }
            } catch (e: Throwable) {
                encryptedSdkInstance.logger.log(1, e) { "migrateDatabase() : Attribute cache migration failed." }
            } finally {
                encryptedSdkInstance.logger.log { "migrateDatabase() : Attribute cache migration finished." }
                attributeCursor?.close()
            }

            var keyValueCursor: Cursor? = null
            try {
                encryptedSdkInstance.logger.log { "migrateDatabase() : Migrating key value store." }
                keyValueCursor = unencryptedDbAdapter.query(
                    "KEY_VALUE_STORE",
                    QueryParams(DbProjections.KEY_VALUE_STORE, null)
                )
                // The same read, convert and insert loop as above, here for the key value store.
                if (keyValueCursor != null && keyValueCursor.moveToFirst()) {
                    do {
                        val keyValueEntity: KeyValueEntity =
                            legacyToV3MigrationHelper.readKeyValue(keyValueCursor)
                        encryptedDbAdapter.insert(
                            "KEY_VALUE_STORE",
                            migrationHelper.keyValueToValues(keyValueEntity)
                        )
                    } while (keyValueCursor.moveToNext())
                }
                encryptedSdkInstance.logger.log { "migrateDatabase() : Key value store migrated." }
            } catch (e: Throwable) {
                encryptedSdkInstance.logger.log(1, e) { "migrateDatabase() : Key value store migration failed." }
            } finally {
                keyValueCursor?.close()
            }

            var dataPointCursor: Cursor? = null
            try {
                encryptedSdkInstance.logger.log { "migrateDatabase() : Migrating data points." }
                dataPointCursor = unencryptedDbAdapter.query(
                    "DATAPOINTS",
                    QueryParams(DbProjections.DATAPOINTS, null)
                )
                // Data point rows keep their ids through dataPointToValues unless the id is -1.
                if (dataPointCursor != null && dataPointCursor.moveToFirst()) {
                    do {
                        val dataPointEntity: DataPointEntity =
                            legacyToV3MigrationHelper.readDataPoint(dataPointCursor)
                        encryptedDbAdapter.insert(
                            "DATAPOINTS",
                            migrationHelper.dataPointToValues(dataPointEntity)
                        )
                    } while (dataPointCursor.moveToNext())
                }
                encryptedSdkInstance.logger.log { "migrateDatabase() : Data points migrated." }
            } catch (e: Throwable) {
                encryptedSdkInstance.logger.log(1, e) { "migrateDatabase() : Data point migration failed." }
            } finally {
                dataPointCursor?.close()
            }

            var batchCursor: Cursor? = null
            try {
                encryptedSdkInstance.logger.log { "migrateDatabase() : Migrating batch data." }
                batchCursor = unencryptedDbAdapter.query(
                    "BATCH_DATA",
                    QueryParams(DbProjections.BATCH_DATA, null)
                )
                // A batch whose data does not parse as JSON throws in readBatchEntity and ends
                // this table's loop.
                if (batchCursor != null && batchCursor.moveToFirst()) {
                    do {
                        val batchEntity: BatchEntity =
                            legacyToV3MigrationHelper.readBatchEntity(batchCursor)
                        encryptedDbAdapter.insert(
                            "BATCH_DATA",
                            migrationHelper.batchToValues(batchEntity)
                        )
                    } while (batchCursor.moveToNext())
                }
                encryptedSdkInstance.logger.log { "migrateDatabase() : Batch data migrated." }
            } catch (e: Throwable) {
                encryptedSdkInstance.logger.log(1, e) { "migrateDatabase() : Batch data migration failed." }
            } finally {
                batchCursor?.close()
            }

            var userAttributeCursor: Cursor? = null
            try {
                encryptedSdkInstance.logger.log { "migrateDatabase() : Migrating user attributes." }
                userAttributeCursor = unencryptedDbAdapter.query(
                    "USERATTRIBUTES",
                    QueryParams(DbProjections.USER_ATTRIBUTES, null)
                )
                // User attribute rows are read as device attributes and written without their
                // source id.
                if (userAttributeCursor != null && userAttributeCursor.moveToFirst()) {
                    do {
                        val deviceAttributeEntity: DeviceAttributeEntity =
                            legacyToV3MigrationHelper.readDeviceAttribute(userAttributeCursor)
                        encryptedDbAdapter.insert(
                            "USERATTRIBUTES",
                            migrationHelper.deviceAttributeToValues(deviceAttributeEntity)
                        )
                    } while (userAttributeCursor.moveToNext())
                }
                encryptedSdkInstance.logger.log { "migrateDatabase() : User attributes migrated." }
            } catch (e: Throwable) {
                encryptedSdkInstance.logger.log(1, e) { "migrateDatabase() : User attribute migration failed." }
            } finally {
                userAttributeCursor?.close()
            }

            // Let the push module migrate its own data
            PushManager.pushBaseHandler?.onDatabaseMigration(
                context,
                unencryptedSdkInstance,
                encryptedSdkInstance,
                unencryptedDbAdapter,
                encryptedDbAdapter
            )

            // Runs after the push handler. Both calls are skipped without a log when their handler
            // is null.
            encryptedSdkInstance.logger.log { "onDatabaseMigration() : Migrating module data." }
            ModuleManager.handler.value?.onDatabaseMigration(
                context,
                unencryptedSdkInstance,
                encryptedSdkInstance,
                unencryptedDbAdapter,
                encryptedDbAdapter
            )
        }

        /**
         * Turns a parsed campaign into a row entity with the payload serialized as JSON text.
         * Bundle.getLong returns 0 when the received-time key is absent.
         */
        fun toMessageEntity(campaignPayload: CampaignPayload): PushDataEntity {
            val messageId = campaignPayload.campaignId
            val campaignMeta = campaignPayload.campaignMeta
            val bundle: Bundle = campaignPayload.payload
            val pushRecvTimeLong = bundle.getLong("MOE_MSG_RECEIVED_TIME")
            val payloadJson = JSONObject()
            for (key in bundle.keySet()) {
                // Each key has its own try, so a value that JSONObject.put rejects drops only that
                // key and the rest are still copied.
                try {
                    payloadJson.put(key, bundle.get(key))
                } catch (e: Throwable) {
                    Logger.print(1, e) { "could not transform campaign payload correctly." }
                }
            }
            val payloadString = payloadJson.toString()
            val campaignReceivedTime = campaignPayload.campaignReceivedTime
            return PushDataEntity(
                messageId,
                campaignMeta.tag,
                pushRecvTimeLong,
                campaignReceivedTime,
                payloadString
            )
        }
    }
}
