/*
 * Supplies fixed log prefixes for the permission handler, chosen by a message number given at
 * construction. The companion object holds one shared instance for each number from 0 to 11, so a
 * caller can pass a ready-made lambda instead of building the string.
 */
package app.push

class PermissionLogMessage : () -> String {
    /**
     * Set once at construction; invoke reads it on every call to pick the text.
     */
    private val messageId: Int

    constructor(messageId: Int) {
        this.messageId = messageId
    }

    /**
     * Any number above 10 falls through to the updatePermissionStateAcrossInstances prefix, so the
     * companion's instance 11 depends on the else branch.
     */
    override fun invoke(): String {
        return when (messageId) {
            0 -> "PushBase_8.3.0_PermissionHandler updateNotificationPermission() : "
            1 -> "PushBase_8.3.0_PermissionHandler trackNotificationStatusChangeEvent(): "
            2 -> "PushBase_8.3.0_PermissionHandler trackNotificationStatusChangeEvent(): Tracking permission change event."
            3 -> "PushBase_8.3.0_PermissionHandler trackNotificationStatusChangeEvent() : "
            4 -> "PushBase_8.3.0_PermissionHandler updatePermissionStateIfRequired(): Updating state."
            5 -> "PushBase_8.3.0_PermissionHandler updatePermissionStateIfRequired() : "
            6 -> "PushBase_8.3.0_PermissionHandler notifyListeners() : "
            7 -> "PushBase_8.3.0_PermissionHandler onPermissionDenied() : "
            8 -> "PushBase_8.3.0_PermissionHandler onPermissionDenied() : "
            9 -> "PushBase_8.3.0_PermissionHandler onPermissionGranted() : "
            10 -> "PushBase_8.3.0_PermissionHandler onPermissionGranted() : "
            else -> "PushBase_8.3.0_PermissionHandler updatePermissionStateAcrossInstances() : "
        }
    }

    /**
     * Numbers 7 and 8 give identical text, as do 9 and 10, so each paired instance differs only by
     * identity.
     */
    companion object {
        val updateNotificationPermission = PermissionLogMessage(0)
        val trackNotificationStatusChange = PermissionLogMessage(1)
        val trackNotificationStatusChangeTracking = PermissionLogMessage(2)
        val trackNotificationStatusChangeEnd = PermissionLogMessage(3)
        val updatePermissionStateUpdating = PermissionLogMessage(4)
        val updatePermissionStateIfRequired = PermissionLogMessage(5)
        val notifyListeners = PermissionLogMessage(6)
        val onPermissionDenied = PermissionLogMessage(7)
        val onPermissionDeniedEnd = PermissionLogMessage(8)
        val onPermissionGranted = PermissionLogMessage(9)
        val onPermissionGrantedEnd = PermissionLogMessage(10)
        val updatePermissionStateAcrossInstances = PermissionLogMessage(11)
    }
}
