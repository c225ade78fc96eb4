/*
 * Changes GAID or tracking state when run, but only if the SDK is enabled and data tracking is
 * allowed, with the `App` serving as the context. Type 0 stores `true` under
 * "is_gaid_tracking_enabled" in preferences, and any other type enables tracking. When either
 * check fails, it only logs that storage calls are disabled.
 */
package core.internal

import com.example.thegivingmovement.App
import utils.ValidationUtils

/**
 * [GaidTrackingTask] for updating the tracking state from async threads.
 *
 */
class GaidTrackingTask(
    private val app: App,
    private val complianceHelper: ApplicationLifecycleHandler,
    private val type: Int
) : Runnable {
    override fun run() {
        val sdkInstance = complianceHelper.sdkInstance
        if (ValidationUtils.isSdkEnabled(sdkInstance) && ValidationUtils.isDataTrackingAllowed(sdkInstance, app)) {
            if (type == 0) {
                SdkComponents.getComponents(
                    sdkInstance,
                    app
                ).localRepository.storage.preferences.putBoolean("is_gaid_tracking_enabled", true)
            } else {
                SdkComponents.getComponents(
                    sdkInstance,
                    app
                ).setTrackingEnabled(true)
            }
        } else {
            sdkInstance.logger.log(message = LogMessage.STORAGE_CALLS_DISABLED)
        }
    }
}
