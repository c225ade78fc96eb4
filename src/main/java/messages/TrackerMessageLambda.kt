/*
 * Supplies a tracker log line. Kind 7 gives the tracking message, and every other kind gives the
 * unsupported-datatype message.
 */
package messages

import attributes.AttributeTracker

class TrackerMessageLambda(val kind: Int, val tracker: AttributeTracker) : () -> String {
    override fun invoke(): String = when (kind) {
        7 -> "Core_AttributeTracker trackAttribute() : Tracking attribute"
        else -> "Core_AttributeTracker trackAttribute() : Not a supported Datatype. Supported Data-types: String, Int, Long, Double."
    }
}
