// Stand-in for an obfuscated helper class that the app's code calls in three roles, picked by what is passed: a task handler (f logger, g running tags, h executor), a push local repository (f context, g SdkInstance, h ComponentRegistry) and a notification's metadata (f context, g SdkInstance, h CampaignPayload).
package com.google.firebase.messaging

import androidx.core.app.NotificationCompat
import android.content.Context
import android.database.Cursor
import app.content.TextContent
import app.diagnostics.SdkLogger
import app.push.model.CampaignPayload
import app.storage.StorageMigrationHelper
import app.storage.adapter.QueryParams
import app.storage.schema.DbProjections
import app.tasks.Logger2
import core.authorization.AuthCallbackLambda
import jobs.TaskItem
import jobs.TaskLogLambda
import model.SdkInstance
import storage.ComponentRegistry
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

class u_2(@JvmField val f: Any?, @JvmField val g: Any?, @JvmField val h: Any?) {

    /** The notification's texts, or the repository's payload marshaller. */
    @JvmField
    var i: Any? = when (h) {
        is CampaignPayload -> TextContent(h.title, h.message, h.summary)
        is ComponentRegistry -> StorageMigrationHelper(f as Context, g as SdkInstance)
        else -> null
    }

    private val executor get() = h as ExecutorService

    fun execute(task: Runnable) = executor.execute(task)

    fun submit(task: Runnable): Future<*> = executor.submit(task)

    fun execute(item: TaskItem) = j(item)

    fun submit(item: TaskItem) = j(item)

    /** Queues the job; returns false when a unique job with the same tag is still running. */
    @Suppress("UNCHECKED_CAST")
    fun j(item: TaskItem): Boolean {
        val running = g as HashSet<Any?>
        synchronized(running) {
            if (item.isUnique && !running.add(item.taskTag)) {
                Logger2.log(f as SdkLogger, 0, null, null, TaskLogLambda(this, item, 0), 7)
                return false
            }
        }
        executor.execute {
            try {
                item.runnable.run()
            } catch (t: Throwable) {
                Logger2.log(f as SdkLogger, 1, t, null, TaskLogLambda(this, item, 1), 4)
            } finally {
                if (item.isUnique) synchronized(running) { AuthCallbackLambda(4, this).invoke(item) }
            }
        }
        return true
    }

    private val registry get() = h as ComponentRegistry

    /** True when the inbox holds a message of the campaign. */
    fun i(campaignId: String): Boolean =
        registry.dbAdapter.query("MESSAGES", QueryParams(arrayOf("_id"), "campaign_id = ?", arrayOf(campaignId))).use { it.count > 0 }

    /** The id of the campaign shown last, or "". */
    fun n(): String = registry.preferences.getString("PREF_LAST_SHOWN_CAMPAIGN_ID", "") ?: ""

    /** The stored payload of the campaign. */
    fun o(campaignId: String): Cursor? = registry.dbAdapter.query(
        "PUSH_REPOST_CAMPAIGNS", QueryParams(DbProjections.PUSH_REPOST_CAMPAIGNS, "campaign_id = ?", arrayOf(campaignId))
    )

    /** Marks the rebuilt notification as the tagged update: the tag becomes its sub text. */
    fun f(builder: NotificationCompat.Builder) {
        builder.mSubText = (h as CampaignPayload).tag
    }
}
