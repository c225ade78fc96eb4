package core.data

import model.StorageComponent

internal class TrackEventLog(private val storageComponent: StorageComponent, private val tag: Int) : () -> String {

    /**
     * Both tags produce the same log prefix.
     */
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
