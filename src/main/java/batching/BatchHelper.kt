/*
 * Moves the DATAPOINTS rows into BATCH_DATA, oldest first, in numbered batches, and keeps the
 * running batch number in preferences.
 */
package batching

import android.content.Context
import app.entity.BatchEntity
import app.logging.BatchHelperLog
import app.logging.BatchNumberLog
import app.storage.StorageMigrationHelper
import app.storage.adapter.QueryParams
import app.storage.schema.DbProjections
import model.SdkInstance
import org.json.JSONArray
import org.json.JSONObject
import storage.ComponentRegistry

/**
 * Moves the stored data points into numbered batches of at most 100.
 */
class BatchHelper(val sdkInstance: SdkInstance) {

    fun createAndSaveBatches(context: Context) {
        val registry = ComponentRegistry.of(sdkInstance, context)
        val helper = StorageMigrationHelper(context, sdkInstance)
        // Each pass reads the 100 lowest ids left, and deleting them lets the next pass read the
        // next 100. With 250 points, passes take 100, 100 and 50 rows, and a fourth, empty read
        // ends the loop.
        while (true) {
            val ids = ArrayList<String>()
            val data = JSONArray()
            registry.dbAdapter.query("DATAPOINTS", QueryParams(DbProjections.DATAPOINTS, null, null, "_id", "100")).use {
                while (it.moveToNext()) {
                    val dataPoint = helper.readDataPoint(it)
                    ids.add(dataPoint.id.toString())
                    data.put(JSONObject(dataPoint.dataPoint))
                }
            }
            // No data points are left, so the method stops.
            if (ids.isEmpty()) {
                sdkInstance.logger.log(message = BatchHelperLog(this, 3))
                return
            }
            // Numbering continues from the stored value: a stored 4 gives batch 5.
            val batchNumber = registry.preferences.getLong("batch_number", 0L) + 1
            sdkInstance.logger.log(message = BatchNumberLog(0, batchNumber, this))
            val batch = JSONObject().put("batch_number", batchNumber).put("data", data)
                .put("meta", JSONObject().put("app_id", sdkInstance.initConfig.appId))
            // The batch row is saved before its points are deleted, so a point is never removed
            // without being in a saved batch.
            registry.dbAdapter.insert("BATCH_DATA", helper.batchToValues(BatchEntity(-1L, batch, 0, "[]")))
            registry.preferences.putLong("batch_number", batchNumber)
            ids.forEach { registry.dbAdapter.delete("DATAPOINTS", "_id = ?", arrayOf(it)) }
        }
    }
}
