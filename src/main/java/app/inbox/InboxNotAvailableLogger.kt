/*
 * Supplies, when invoked, the log text for a missing inbox module.
 */
package app.inbox

object InboxNotAvailableLogger : () -> String {
    override fun invoke(): String =
        "Core_InboxManager loadInAppHandler() : Inbox Module not present "
}
