/*
 * A Runnable that hands its event name and properties to the trackEvent method of the instance's
 * controller.
 */
package events

import android.content.Context
import core.internal.SdkComponents
import model.SdkInstance
import properties.EventProperties

class EventTrackTask(
    val sdkInstance: SdkInstance,
    val context: Context,
    val eventName: String,
    val properties: EventProperties,
    val kind: Int
) : Runnable {
    override fun run() = SdkComponents.controllerFor(sdkInstance).trackEvent(context, eventName, properties)
}
