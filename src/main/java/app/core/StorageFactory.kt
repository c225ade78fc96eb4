/*
 * Wraps SharedPreferences in PreferenceStore and hands out cached stores. Every put writes with
 * apply(), so the value is in memory at once and reaches disk later. Nothing is reported if that
 * disk write fails.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import app.core.internal.CommonStorageHelper
import app.util.getPreference
import model.SdkInstance

/**
 * Key-value preferences. putInt and putFloat take the value first, as their callers pass it.
 */
class PreferenceStore(val preferences: SharedPreferences) {
    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()
    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
    fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()
    fun putInt(value: Int, key: String) = preferences.edit().putInt(key, value).apply()
    fun putFloat(value: Float, key: String) = preferences.edit().putFloat(key, value).apply()
    fun putStringSet(key: String, value: Set<String>) = preferences.edit().putStringSet(key, value).apply()
    fun getString(key: String, default: String?): String? = preferences.getString(key, default)
    fun getBoolean(key: String, default: Boolean) = preferences.getBoolean(key, default)
    fun getLong(key: String, default: Long) = preferences.getLong(key, default)
    fun getInt(key: String, default: Int) = preferences.getInt(key, default)
    fun remove(key: String) = preferences.edit().remove(key).apply()
}

object StorageFactory {

    /** Preference stores, cached by app id. */
    val storageAdapters = HashMap<String, PreferenceStore>()

    /**
     * Created by getCommonPreference on first use.
     */
    var commonStorageHelper: CommonStorageHelper? = null

    @JvmStatic
    fun getSharedPreference(sdkInstance: SdkInstance, context: Context): PreferenceStore = synchronized(StorageFactory::class.java) {
        // The store is created on the first call and returned to every later call, whatever
        // sdkInstance is passed. The lock stops two threads from building two stores.
        storageAdapters.getOrPut("YOUR_APP_ID") { PreferenceStore(getPreference(context, "pref_moe")) }
    }

    /**
     * Each call wraps the common preferences in a new PreferenceStore; only the helper is reused.
     */
    @JvmStatic
    fun getCommonPreference(context: Context): PreferenceStore =
        (commonStorageHelper ?: CommonStorageHelper().also { commonStorageHelper = it }).getPreference(context)
}
