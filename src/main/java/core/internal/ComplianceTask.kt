/*
 * Runs one of two compliance actions on whatever thread executes it: clearing stored SDK data and
 * resetting state, or turning data tracking off. The action is fixed at construction by which
 * constructor is called, and both constructors take the same two arguments in opposite order.
 * `run` reads the `sdkInstance` from the shared `ApplicationLifecycleHandler` and goes through
 * `SdkComponents` for the storage work. Clearing data catches any `Throwable`, while disabling
 * tracking only checks SDK and tracking state first.
 */
package core.internal

import android.content.Context
import reset.DataResetMessage
import utils.ValidationUtils

/**
 * [ComplianceTask] for clearing data or turning tracking off from an async thread.
 *
 */
class ComplianceTask : Runnable {
    private val complianceHelper: ApplicationLifecycleHandler
    private val context: Context
    private val type: Int

    /**
     * Constructor for [ComplianceTask]; type - Clear Data.
     * @param complianceHelper [ApplicationLifecycleHandler] instance.
     * @param context [Context] context.
     *
     */
    constructor(complianceHelper: ApplicationLifecycleHandler, context: Context) {
        // Argument order picks the constructor. Helper first means clear-data.
        type = CLEAR_DATA
        this.complianceHelper = complianceHelper
        this.context = context
    }

    /**
     * Constructor for [ComplianceTask]; type - Disable Tracking.
     * @param context [Context] context.
     * @param complianceHelper [ApplicationLifecycleHandler] instance.
     *
     */
    constructor(context: Context, complianceHelper: ApplicationLifecycleHandler) {
        // Any value other than `CLEAR_DATA` sends `run` to the disable-tracking branch, so 1
        // stands for disable tracking.
        type = 1
        this.complianceHelper = complianceHelper
        this.context = context
    }

    override fun run() {
        when (type) {
            CLEAR_DATA -> {
                val sdkInstance = complianceHelper.sdkInstance
                try {
                    sdkInstance.logger.log(message = ClearDataMessage(complianceHelper, 0))
                    // If any step from here on throws, the steps after it are skipped and the
                    // error is only logged.
                    SdkComponents.getComponents(sdkInstance, context)
                        .clearData()
                    val resetHandler = SdkComponents.getDataResetHandler(sdkInstance, context)
                    val handlerInstance = resetHandler.sdkInstance
                    handlerInstance.logger.log(message = DataResetMessage(resetHandler, 15))
                    handlerInstance.logger.log(message = DataResetMessage(resetHandler, 4))
                    resetHandler.cachedData = null
                    // Components are looked up with the reset handler's own instance and context
                    // rather than this task's.
                    SdkComponents.getComponents(handlerInstance, resetHandler.context).resetState()
                } catch (e: Throwable) {
                    complianceHelper.sdkInstance.logger.log(1, e, message = ClearDataMessage(complianceHelper, 1))
                }
            }

            else -> {
                val sdkInstance = complianceHelper.sdkInstance
                // Tracking is switched off only when the SDK is enabled and tracking is currently
                // allowed; otherwise nothing changes and a storage-disabled message is logged.
                if (ValidationUtils.isSdkEnabled(sdkInstance) && ValidationUtils.isDataTrackingAllowed(sdkInstance, context)) {
                    SdkComponents.getComponents(sdkInstance, context).setTrackingEnabled(false)
                } else {
                    sdkInstance.logger.log(message = LogMessage.STORAGE_CALLS_DISABLED)
                }
            }
        }
    }

    companion object {
        private const val CLEAR_DATA = 0
    }
}
