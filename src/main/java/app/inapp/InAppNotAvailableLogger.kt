/*
 * Supplies, when invoked, the log text for a missing in-app module.
 */
package app.inapp

object InAppNotAvailableLogger : () -> String {
    override fun invoke(): String =
        "Core_InAppManager loadInAppHandler() : InApp Module not present "
}
