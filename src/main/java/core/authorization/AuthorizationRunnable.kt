/*
 * Runs one step of the authorization flow, chosen by kind. Kind 0 exists so that the retry
 * scheduler hands the work to the SDK task handler as a DEVICE_NETWORK_AUTHORIZATION task, instead
 * of authorizing on the scheduler thread. The validation branch holds the handler's lock while it
 * checks the cached token with the repository's validateToken. When the token is null, blank or
 * rejected, it falls through to a new authorization.
 */
package core.authorization

import app.tasks.Logger
import core.internal.SdkComponents
import errors.SdkDisabledException
import jobs.TaskItem
import utils.ValidationUtils

// kind 0 queues the network authorization, 1 authorizes if still required, any other kind validates the cached token
class AuthorizationRunnable(private val handler: DeviceAuthorizationHandler, private val kind: Int): Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                handler.sdkInstance.taskHandler.execute(TaskItem("DEVICE_NETWORK_AUTHORIZATION", true, AuthorizationRunnable(handler, 1)))

            }
            1 -> {
                // Passing the current token means authorizeDeviceIfRequired fetches only if no
                // other thread has replaced the token since.
                handler.authorizeDeviceIfRequired(handler.token)

            }
            else -> {
                Logger.log(handler.sdkInstance.logger, 4, null, null, AuthLogMessageLambda(handler, 19), 6)
                synchronized(handler) {
                    // The flag is cleared first, so the device reads as unvalidated for the whole
                    // check.
                    handler.deviceValidated.update(false)
                    val sdkInstance = handler.sdkInstance
                    val context = handler.context
                    val sdkComponent = SdkComponents.getRepository(sdkInstance, context)
                    val token = handler.token
                    if (token != null && !token.isBlank()) {
                        // A disabled account or SDK throws SdkDisabledException out of run instead
                        // of starting an authorization.
                        if (!sdkComponent.storage.getSdkStatus().isEnabled || !ValidationUtils.isSdkEnabled(sdkComponent.sdkInstance)) {
                            throw SdkDisabledException("Account/SDK disabled.")
                        }
                        if (sdkComponent.validateToken(token)) {
                            Logger.log(sdkInstance.logger, 4, null, null, AuthLogMessageLambda(handler, 20), 6)
                            handler.token = token
                            if (ValidationUtils.isDevelopmentMode) {
                                handler.deviceValidated.update(true)
                                handler.retryCount.update(0)
                            }
                            return
                        }
                    }
                    Logger.log(sdkInstance.logger, 4, null, null, AuthLogMessageLambda(handler, 21), 6)
                    // This still runs inside the lock, so getToken and authorizeDeviceIfRequired
                    // wait until the fetch call returns.
                    handler.authorizeDevice()
                }

            }
        }
    }
}
