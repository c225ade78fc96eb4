/*
 * Log text for device attribute tracking, chosen by kind.
 */
package core.attribute

import core.internal.ApplicationLifecycleHandler

class AttributeLog(val handler: ApplicationLifecycleHandler, val kind: Int) : () -> String {
    /**
     * Kind 0 means already tracked and 1 means tracking now; any other kind gives the bare prefix.
     */
    override fun invoke(): String = when (kind) {
        0 -> "Core_DeviceAttributeHandler trackDeviceAttribute() : Device attribute already tracked with same value"
        1 -> "Core_DeviceAttributeHandler trackDeviceAttribute() : Tracking device attribute"
        else -> "Core_DeviceAttributeHandler trackDeviceAttribute() : "
    }
}
