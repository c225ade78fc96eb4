/*
 * Opens one of the SDK's SQLite files and creates its eight tables on first use. DbAdapter chooses
 * the file from the instance's storage encryption setting. It runs inserts, updates and deletes on
 * the writable database and queries on the readable one.
 */
package app.storage.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.storage.adapter.QueryParams
import app.util.isStorageEncryptionEnabled
import model.SdkInstance

/**
 * One of the SDK's databases, "MOEInteractions" or its encrypted-storage twin, with the schema every
 * table is created with.
 */
class DatabaseHelper(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1) {

    /**
     * Runs only when the file is first created, executing the statements in SCHEMA order.
     */
    override fun onCreate(db: SQLiteDatabase) {
        SCHEMA.forEach { db.execSQL(it) }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        /**
         * Shared primary key column; AUTOINCREMENT never reuses the id of a deleted row.
         */
        private const val ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT"
        /**
         * For every table DbProjections lists, the column order here matches it, since readers
         * index cursors by position. Because KEY_VALUE_STORE.key is UNIQUE, inserting a duplicate
         * key fails.
         */
        val SCHEMA = listOf(
            "CREATE TABLE IF NOT EXISTS MESSAGES ($ID, campaign_id TEXT, msg_tag TEXT, gtime INTEGER, " +
                "campaign_received_time INTEGER, msg TEXT, msgclicked INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS CAMPAIGNLIST ($ID, campaign_id TEXT, ttl INTEGER)",
            "CREATE TABLE IF NOT EXISTS PUSH_REPOST_CAMPAIGNS ($ID, campaign_id TEXT, campaign_payload TEXT, expiry_time INTEGER)",
            "CREATE TABLE IF NOT EXISTS KEY_VALUE_STORE ($ID, key TEXT UNIQUE, value TEXT, timestamp INTEGER)",
            "CREATE TABLE IF NOT EXISTS ATTRIBUTE_CACHE ($ID, name TEXT, value TEXT, last_tracked_time INTEGER, datatype TEXT)",
            "CREATE TABLE IF NOT EXISTS DATAPOINTS ($ID, gtime INTEGER, details TEXT)",
            "CREATE TABLE IF NOT EXISTS BATCH_DATA ($ID, batch_data TEXT, retry_count INTEGER DEFAULT 0, retry_reason TEXT)",
            "CREATE TABLE IF NOT EXISTS USERATTRIBUTES ($ID, attribute_name TEXT, attribute_value TEXT)"
        )
        /**
         * The same eight names as SCHEMA, in the same order; both lists must change together when
         * a table is added.
         */
        val TABLES = listOf(
            "MESSAGES", "CAMPAIGNLIST", "PUSH_REPOST_CAMPAIGNS", "KEY_VALUE_STORE",
            "ATTRIBUTE_CACHE", "DATAPOINTS", "BATCH_DATA", "USERATTRIBUTES"
        )
    }
}

/**
 * Maps QueryParams and plain arguments onto SQLiteDatabase calls for the instance's database file.
 */
class DbAdapter(context: Context, val sdkInstance: SdkInstance) {

    /** The instance's database file follows its storage encryption. */
    val databaseHelper =
        DatabaseHelper(context, if (isStorageEncryptionEnabled(sdkInstance)) "MOEInteractions_Encrypted" else "MOEInteractions")

    /**
     * Returns the new row id, or -1 if the insert fails, for example on a duplicate
     * KEY_VALUE_STORE key.
     */
    fun insert(table: String, values: ContentValues): Long =
        databaseHelper.writableDatabase.insert(table, null, values)

    /**
     * The caller owns the returned cursor and must close it; groupBy and having are always null.
     */
    fun query(table: String, params: QueryParams): Cursor = databaseHelper.readableDatabase.query(
        table, params.projection, params.selection, params.selectionArgs, null, null, params.orderBy, params.limit
    )

    /**
     * Returns the number of rows changed.
     */
    fun update(table: String, values: ContentValues, selection: String?, args: Array<String>?): Int =
        databaseHelper.writableDatabase.update(table, values, selection, args)

    fun delete(table: String, selection: String?, args: Array<String>?): Int =
        databaseHelper.writableDatabase.delete(table, selection, args)

    /**
     * A null selection deletes every row; the number of deleted rows is returned.
     */
    fun clearTable(table: String) = delete(table, null, null)
}
