/*
 * Tracks an attribute synchronously and builds the attribute's log data only when it is logged.
 */
package attributes

import android.content.Context
import core.data.DataBackgroundTask
import model.Attribute
import model.SdkInstance
import model.DataTrackingHandler

class AttributeTracker(val sdkInstance: SdkInstance) {
    /** Tracks the attribute on the calling thread; DataBackgroundTask keeps only device attributes. */
    fun trackAttribute(context: Context, attribute: Attribute) {
        // run() is called directly rather than queued, so the work is done before this returns.
        DataBackgroundTask(DataTrackingHandler(sdkInstance), context, attribute, false).run()
    }
}

class AttributeLogLambda(val attribute: Attribute, val kind: Int) : () -> Any {
    /**
     * Returns a single LogData entry in the form "name: value".
     */
    override fun invoke(): Any = listOf(remotelog.LogData("Attribute", "${attribute.name}: ${attribute.value}"))
}
