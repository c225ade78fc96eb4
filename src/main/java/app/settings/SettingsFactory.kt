/*
 * Acts as a ViewModel factory and a list-preference summary provider, and also carries two helpers
 * for resetting stored SDK configuration and checking the source of a push payload. The variant
 * set at construction only affects toString(). The View constructor fixes it at 2 and builds a
 * platform-specific helper that is not kept. The companion exposes three shared nullable slots.
 */
package app.settings

import com.example.thegivingmovement.R
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.SavedStateHandlesVM
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.tasks.LogMessageLambda
import core.internal.SdkComponents
import insets.WindowInsetsHelper
import kotlin.reflect.KClass
import legacy.LegacyViewHelper
import app.tasks.Logger
import preference.PreferenceSummaryProvider
import model.SdkInstance
import storage.DbAdapterLog

class SettingsFactory(
    val variant: Int
) : ViewModelProvider.Factory, PreferenceSummaryProvider {

    /**
     * The helpers built below are not stored, so only their construction has any effect.
     */
    constructor(view: View) : this(2) {
        // Picks the keyboard controller implementation for the running platform
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsHelper(view)
        } else {
            LegacyViewHelper(view)
        }
    }

    override fun provideSummary(preference: Preference): CharSequence? {
        // Callers must pass a ListPreference, because the cast is unchecked. An empty or null
        // entry shows the not-set string instead.
        val listPreference = preference as ListPreference
        return if (TextUtils.isEmpty(listPreference.entry)) listPreference.context.getString(R.string.not_set) else listPreference.entry
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The class-only overload always throws, so creation has to go through an overload that
        // takes CreationExtras.
        throw UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.")
    }

    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
        // The library default converts the KClass to a Java class and calls the Class-and-extras
        // overload below.
        return super<ViewModelProvider.Factory>.create(modelClass, extras)
    }

    /**
     * Clears inbox, in-app, push and analytics data and the attributes, resets both sync times to
     * 0, and deletes the stored remote configuration from the table and the cache. The fetched
     * flag is set to false, so the configuration has to be fetched again.
     */
    fun clearRemoteConfig(sdkInstance: SdkInstance, context: Context) {
        sdkInstance.logger.log(message = LogMessageLambda(21, this))

        val repository = SdkComponents.getRepository(sdkInstance, context)
        repository.localRepository.clearInboxData()
        repository.localRepository.clearInAppData()
        repository.localRepository.clearPushData()
        repository.localRepository.clearAnalyticsData()
        repository.clearAttributes()
        repository.storeConfigSyncTime(0L)

        // Removes the stored remote configuration from the key-value table and its cache
        val registry = repository.localRepository.components
        val whereArgs = arrayOf("remote_configuration")
        val database = registry.dbAdapter
        try {
            // A failed delete is logged and swallowed, so the cache removal and the flag resets
            // below still run.
            database.databaseHelper.writableDatabase.delete("KEY_VALUE_STORE", "key = ?", whereArgs)
        } catch (e: Throwable) {
            Logger.print(1, e, message = DbAdapterLog(database, 0))
        }
        // Drops the in-memory copy under the same key as the deleted row.
        registry.cache.remove("remote_configuration")

        repository.storeConfigFetched(false)
        repository.clearCachedData()
        repository.storeLastSyncTime(0L)
    }

    /**
     * True only when push_from holds exactly "moengage". A missing key or any other value gives
     * false, and any exception while reading the bundle is logged and also gives false.
     */
    fun isMoEngagePush(pushPayload: Bundle): Boolean {
        return try {
            pushPayload.containsKey("push_from") && "moengage" == pushPayload.getString("push_from")
        } catch (t: Throwable) {
            Logger.print(1, t, message = LogMessageLambda(16, this))
            false
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Ignores modelClass and extras and always returns a new SavedStateHandlesVM, so this
        // suits only requests for that type.
        return SavedStateHandlesVM() as T
    }

    override fun toString(): String {
        // Variant 7 yields a fixed account-meta text, and every other variant uses the default
        // identity string.
        return when (variant) {
            7 -> "AccountMeta(appId='APP_ID_PLACEHOLDER')"
            else -> super.toString()
        }
    }

    companion object {
        @JvmField
        var firstInstance: SettingsFactory? = null

        @JvmField
        var secondInstance: SettingsFactory? = null

        @JvmField
        var thirdInstance: SettingsFactory? = null
    }
}
