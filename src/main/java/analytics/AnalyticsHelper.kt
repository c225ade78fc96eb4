package analytics

import model.SdkInstance

/** Remembers the activity in front, as ActivityCallbacks reports it. */
class AnalyticsHelper(val sdkInstance: SdkInstance, val kind: Int) {
    @Volatile
    var currentActivity: String? = null
}
