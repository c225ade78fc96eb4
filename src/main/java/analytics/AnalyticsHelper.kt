package analytics

import model.SdkInstance

/** The analytics part of an instance's controller, handed to its ActivityCallbacks. */
class AnalyticsHelper(val sdkInstance: SdkInstance, val kind: Int)
