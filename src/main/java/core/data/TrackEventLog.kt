/*
 * Supplies a lazily built log message for event tracking; both branches of the tag switch return
 * identical text.
 */
package core.data

import model.DataTrackingHandler

internal class TrackEventLog(private val trackingHandler: DataTrackingHandler, private val tag: Int) : () -> String {

    override fun invoke(): String {
        when (tag) {
            0 -> {
                return "Core_DataTrackingHandler trackEvent() : "
            }
            else -> {
                return "Core_DataTrackingHandler trackEvent() : "
            }
        }
    }
}
