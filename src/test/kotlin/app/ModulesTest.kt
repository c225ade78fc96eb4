/*
 * Captures log messages through a temporary adapter and checks that the absent in-app and inbox
 * modules log their "not present" lines and return 0 or null. It also checks the "push_from"
 * payload check, the summary provider, and that clearRemoteConfig removes the stored config and
 * resets the sync markers.
 */
package app

import android.os.Bundle
import app.diagnostics.LogAdapter
import app.inapp.InAppModuleLoader
import app.inbox.InboxModuleLoader
import app.inbox2.InboxHandlerLoader
import app.settings.SettingsFactory
import app.tasks.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Optional modules that are absent log so; the push-payload check tells SDK payloads apart. */
@RunWith(RobolectricTestRunner::class)
class ModulesTest {

    /**
     * The adapter is removed in finally, so a failing block does not leave it attached for later
     * tests.
     */
    private fun logged(block: () -> Unit): List<String> {
        val messages = mutableListOf<String>()
        val adapter = object : LogAdapter {
            override fun log(level: Int, tag: String, message: String, throwable: Throwable?, logData: Any?) { messages.add(message) }
        }
        Logger.adapters.add(adapter)
        try { block() } finally { Logger.adapters.remove(adapter) }
        return messages
    }

    @Test
    fun absentModulesAreLogged() {
        val messages = logged {
            // Each absent module yields 0, so the sum is 0.
            assertEquals(0, InAppModuleLoader.inAppHandler + InboxModuleLoader.creator)
            assertEquals(null, InboxHandlerLoader.handlerLoader.invoke())
        }
        // messages.toString() is the failure message, so a failed assertion shows every captured
        // line.
        assertTrue(messages.toString(), messages.any { it.contains("InApp Module not present") })
        assertTrue(messages.toString(), messages.any { it.contains("Inbox Module not present") })
        assertTrue(messages.toString(), messages.any { it.contains("InboxUI module not found") })
    }

    @Test
    fun pushPayloadCheck() {
        // The check looks only at "push_from": "moengage" passes and "other" fails.
        val factory = SettingsFactory(0)
        assertTrue(factory.isMoEngagePush(Bundle().apply { putString("push_from", "moengage") }))
        assertFalse(factory.isMoEngagePush(Bundle().apply { putString("push_from", "other") }))
    }

    @Test
    fun settingsFactorySummaryAndClearRemoteConfig() {
        val instance = core.Env.instance()
        val factory = SettingsFactory(0)
        // A ListPreference with no entry set gives the not_set string.
        val summary = factory.provideSummary(androidx.preference.ListPreference(core.Env.app))
        assertEquals(core.Env.app.getString(com.example.thegivingmovement.R.string.not_set), summary)
        val picked = androidx.preference.ListPreference(core.Env.app).apply { entry = "Daily" }
        assertEquals("Daily", factory.provideSummary(picked))

        val repository = core.internal.SdkComponents.getRepository(instance, core.Env.app)
        // Inserts a "remote_configuration" row directly, so the test has something for
        // clearRemoteConfig to remove.
        core.Env.db(instance).execSQL("INSERT OR REPLACE INTO KEY_VALUE_STORE (key, value, timestamp) VALUES (?, ?, ?)", arrayOf("remote_configuration", "{}", 1L))
        // The fetched flag and a sync time of 5 are set first, so the reset can be seen
        // afterwards.
        repository.storeConfigFetched(true)
        repository.storeLastSyncTime(5L)
        factory.clearRemoteConfig(instance, core.Env.app)
        assertEquals(0L, android.database.DatabaseUtils.queryNumEntries(core.Env.db(instance), "KEY_VALUE_STORE", "key = ?", arrayOf("remote_configuration")))
        val prefs = storage.ComponentRegistry.of(instance, core.Env.app).preferences
        // The defaults true and -1 differ from the expected false and 0, so the test passes only
        // if clearRemoteConfig wrote those values, not if it just removed the keys.
        assertEquals(false to 0L, prefs.getBoolean("is_config_fetched", true) to prefs.getLong("last_sync_time", -1L))
    }
}
