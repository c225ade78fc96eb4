/*
 * Checks StorageMigrationHelper on the shared SDK instance. It copies plain preferences into the
 * store, converts each entity to ContentValues and reads it back from its table, and clears
 * encrypted preferences and tables. It also resets storage when encryption is switched on, which
 * hands the data to the module handler's migration hook and reopens the database with its rows
 * kept.
 */
package core

import app.config.EncryptionSettings
import app.config.StorageEncryptionConfig
import app.core.StorageFactory
import app.entity.AttributeEntity
import app.entity.BatchEntity
import app.entity.DataPointEntity
import app.entity.KeyValueEntity
import app.storage.StorageMigrationHelper
import app.storage.adapter.QueryParams
import app.storage.prefs.SharedPrefState
import app.storage.schema.DbProjections
import app.util.getPreference
import core.model.DeviceAttributeEntity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import storage.ComponentRegistry

@RunWith(RobolectricTestRunner::class)
class StorageTest {

    @Test
    fun migratePreferencesCopiesEveryValueIntoTheStore() {
        val instance = Env.instance()
        // Encryption is switched on, and preferences of all six types are seeded before migrating.
        instance.initConfig.storageSecurityConfig = StorageEncryptionConfig(EncryptionSettings(true))
        getPreference(Env.app, "pref_moe").edit().clear().putString("s", "v").putInt("i", 7).putLong("l", 8L)
            .putFloat("f", 1.5f).putBoolean("b", true).putStringSet("set", setOf("x")).commit()

        StorageMigrationHelper(Env.app, instance).migratePreferences(SharedPrefState.NON_ENCRYPTED)

        val store = StorageFactory.getSharedPreference(instance, Env.app).preferences.all
        // Map equality also shows that no other keys reached the store.
        assertEquals(mapOf("s" to "v", "i" to 7, "l" to 8L, "f" to 1.5f, "b" to true, "set" to setOf("x")), store)
    }

    @Test
    fun readAndToValuesRoundTripEveryEntity() {
        val instance = Env.instance()
        val helper = StorageMigrationHelper(Env.app, instance)
        val db = ComponentRegistry.of(instance, Env.app).dbAdapter
        // Clearing the table first makes the first row read back the one just inserted; the query
        // takes the table's projection with no selection.
        fun <T> roundTrip(table: String, projection: Array<String>, values: android.content.ContentValues, read: (android.database.Cursor) -> T): T {
            db.clearTable(table)
            db.insert(table, values)
            return db.query(table, QueryParams(projection, null, null)).use { assertTrue(it.moveToFirst()); read(it) }
        }
        val device = roundTrip("USERATTRIBUTES", DbProjections.USER_ATTRIBUTES, helper.deviceAttributeToValues(DeviceAttributeEntity("n", "v")), helper::readDeviceAttribute)
        assertEquals("n" to "v", device.name to device.value)
        val kv = roundTrip("KEY_VALUE_STORE", DbProjections.KEY_VALUE_STORE, helper.keyValueToValues(KeyValueEntity(4L, "k", "v", 9L)), helper::readKeyValue)
        assertEquals(listOf(4L, "k", "v", 9L), listOf(kv.id, kv.key, kv.value, kv.timestamp))
        val template = roundTrip("PUSH_REPOST_CAMPAIGNS", DbProjections.PUSH_REPOST_CAMPAIGNS, helper.templateCampaignToValues(KeyValueEntity(5L, "cid", "payload", 99L)), helper::readTemplateCampaign)!!
        assertEquals(listOf(5L, "cid", "payload", 99L), listOf(template.id, template.key, template.value, template.timestamp))
        val point = roundTrip("DATAPOINTS", DbProjections.DATAPOINTS, helper.dataPointToValues(DataPointEntity(6L, 11L, "{}")), helper::readDataPoint)
        assertEquals(listOf(6L, 11L, "{}"), listOf(point.id, point.time, point.dataPoint))
        val attr = roundTrip("ATTRIBUTE_CACHE", DbProjections.ATTRIBUTE_CACHE, helper.attributeToValues(AttributeEntity("a", "b", 12L, "string")), helper::readAttribute)
        assertEquals(listOf("a", "b", 12L, "string"), listOf(attr.name, attr.value, attr.lastTrackedTime, attr.dataType))
        // The batch number is read out of the JSON payload as 3L, and the retry reason string
        // comes back unchanged.
        val batch = roundTrip("BATCH_DATA", DbProjections.BATCH_DATA, helper.batchToValues(BatchEntity(7L, JSONObject().put("batch_number", 3), 2, "[\"500\"]")), helper::readBatchEntity)
        assertEquals(listOf(7L, 3L, 2, "[\"500\"]"), listOf(batch.id, batch.batchNumber, batch.retryCount, batch.retryReason))
        // The same table is read with the campaign-payload reader, which must give a non-null
        // result for this payload.
        val payload = roundTrip("PUSH_REPOST_CAMPAIGNS", DbProjections.PUSH_REPOST_CAMPAIGNS, helper.templateCampaignToValues(KeyValueEntity(8L, "cid", """{"gcm_campaign_id":"cid"}""", 1L)), helper::readCampaignPayload)
        assertNotNull(payload)
    }

    @Test
    fun clearEncryptedStorageEmptiesEncryptedPrefsAndTables() {
        val instance = Env.instance()
        getPreference(Env.app, "pref_moe_encrypted").edit().putString("k", "v").commit()
        ComponentRegistry.of(instance, Env.app).dbAdapter.insert("DATAPOINTS", StorageMigrationHelper(Env.app, instance).dataPointToValues(DataPointEntity(-1L, 1L, "{}")))

        // Empties both the encrypted preference file and the DATAPOINTS table seeded above.
        StorageMigrationHelper(Env.app, instance).clearEncryptedStorage(Env.app, instance, SharedPrefState.NON_ENCRYPTED)

        assertTrue(getPreference(Env.app, "pref_moe_encrypted").all.isEmpty())
        assertEquals(0, Env.count(instance, "DATAPOINTS"))
    }

    @Test
    fun resetStorageWithEncryptionOnKeepsTheRowsAndReopensTheDatabase() {
        val instance = Env.instance()
        val helper = StorageMigrationHelper(Env.app, instance)
        StorageFactory.getSharedPreference(instance, Env.app)
        ComponentRegistry.of(instance, Env.app).dbAdapter.insert("DATAPOINTS", helper.dataPointToValues(DataPointEntity(-1L, 1L, "{}")))
        val rows = Env.count(instance, "DATAPOINTS")
        // Encryption is switched on only after the first row exists, so the reset has data to
        // carry over.
        instance.initConfig.storageSecurityConfig = StorageEncryptionConfig(EncryptionSettings(true))

        val migrations = com.moengage.core.internal.ModuleHandlerImpl.migrations
        helper.resetStorage(instance, Env.app)
        // This row is written after the reset, through the adapter the registry hands out at that
        // point.
        ComponentRegistry.of(instance, Env.app).dbAdapter.insert("DATAPOINTS", helper.dataPointToValues(DataPointEntity(-1L, 2L, "{}")))

        // The reset invoked the module handler's migration hook exactly once.
        assertEquals(migrations + 1, com.moengage.core.internal.ModuleHandlerImpl.migrations)

        // The old database file is gone, and no storage adapter remains cached under
        // "YOUR_APP_ID".
        assertFalse(Env.app.getDatabasePath("MOEInteractions").exists())
        assertFalse(StorageFactory.storageAdapters.containsKey("YOUR_APP_ID"))
        // A newly built adapter sees the row from before the reset plus the one inserted after it.
        val freshOpen = app.storage.db.DbAdapter(Env.app, instance).databaseHelper.readableDatabase
        assertEquals(rows + 1, android.database.DatabaseUtils.queryNumEntries(freshOpen, "DATAPOINTS"))
    }
}
