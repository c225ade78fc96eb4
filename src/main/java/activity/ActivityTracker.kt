/*
 * Holds the SDK instance used for activity tracking and has no behaviour of its own.
 */
package activity

import model.SdkInstance

class ActivityTracker(val sdkInstance: SdkInstance)
