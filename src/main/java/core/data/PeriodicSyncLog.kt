/*
 * Builds a sync-interval log line, reading the shared reference's value only when invoked.
 */
package core.data

import kotlin.jvm.internal.Ref

internal class PeriodicSyncLog(private val syncInterval: Ref.LongRef) : () -> String {

    override fun invoke(): String =
            "Core_DataUtils getPeriodicSyncInterval() : Sync Interval: " + syncInterval.element
}
