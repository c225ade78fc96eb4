/*
 * Builds the log text for each step of DeviceAuthorizationHandler, chosen by kind. The handler is
 * captured so that messages can read its live state. Text is built only when Logger invokes the
 * lambda. Kind 4 is the exception: it is the failure callback passed to fetchToken, and it runs
 * the retry scheduling and returns Unit instead of text.
 */
package core.authorization

import app.tasks.Logger
import utils.ValidationUtils
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class AuthLogMessageLambda(private val handler: DeviceAuthorizationHandler, private val kind: Int): () -> Any{
    override fun invoke(): Any {
        return when (kind) {
            0 -> "Core_AuthorizationHandler authorizeDevice() : Will try to authorize device "

            // Prefix-only texts such as this one are logged together with the caught Throwable, as
            // in the catch block of authorizeDevice.
            1 -> "Core_AuthorizationHandler authorizeDevice() : "

            2 -> "Core_AuthorizationHandler authorizeDevice(): Success "

            3 -> "Core_AuthorizationHandler authorizeDevice(): Failed "

            4 -> {
                // Failure callback of the token fetch: schedules a retry while retries are left
                Logger.log(handler.sdkInstance.logger, 4, null, null, AuthLogMessageLambda(handler, 3), 6)
                val retryCountState = handler.retryCount
                val sdkInstance = handler.sdkInstance
                try {
                    // A retry happens only in development mode and only while fewer than five
                    // retries have been scheduled. For example, with a count of 4 one more retry
                    // is scheduled and the count becomes 5, after which the else branch only logs.
                    if (ValidationUtils.isDevelopmentMode && (retryCountState.value as Number).toInt() < 5) {
                        Logger.log(sdkInstance.logger, 4, null, null, AuthLogMessageLambda(handler, 16), 6)
                        // A scheduler shut down by onAppBackground or resetAuthorizationState
                        // cannot accept tasks, so a new single-thread scheduler replaces it.
                        if (handler.scheduler == null || handler.scheduler!!.isShutdown) {
                            handler.scheduler = Executors.newScheduledThreadPool(1)
                        }
                        // After 60 seconds, AuthorizationRunnable kind 0 queues the network
                        // authorization task, which calls authorizeDeviceIfRequired with the token
                        // cached at that moment.
                        handler.scheduler?.schedule(AuthorizationRunnable(handler, 0), 60, TimeUnit.SECONDS)
                        // The count is raised only after schedule returns, so a throw from
                        // schedule leaves the count unchanged and is logged below.
                        retryCountState.update((retryCountState.value as Number).toInt() + 1)
                    } else {
                        Logger.log(sdkInstance.logger, 4, null, null, AuthLogMessageLambda(handler, 14), 6)
                        Logger.log(sdkInstance.logger, 0, null, null, AuthLogMessageLambda(handler, 15), 7)
                    }
                } catch (t: Throwable) {
                    // Failures are logged and swallowed here, so this failure callback never
                    // throws back into fetchToken.
                    Logger.log(sdkInstance.logger, 1, t, null, AuthLogMessageLambda(handler, 17), 4)
                }
                Unit
            }

            5 -> "Core_AuthorizationHandler authorizeDeviceIfRequired(): Authorization is not enabled"

            6 -> "Core_AuthorizationHandler authorizeDeviceIfRequired(): Will try to authorize device "

            7 -> "Core_AuthorizationHandler authorizeDeviceIfRequired(): device authorization not required "

            8 -> "Core_AuthorizationHandler getToken(): Authorization is not enabled"

            9 -> "Core_AuthorizationHandler initialiseListeners(): Authorization is not enabled"

            10 -> "Core_AuthorizationHandler onAppBackground() : "

            11 -> "Core_AuthorizationHandler resetAuthorizationState(): Authorization is not enabled"

            12 -> "Core_AuthorizationHandler resetAuthorizationState(): Removing the cached token"

            13 -> "Core_AuthorizationHandler resetAuthorizationState(): "

            14 -> "Core_AuthorizationHandler trySchedulingDeviceAuthorization(): scheduling not required  "

            // The count is read when the message is built, not when the lambda was created.
            15 -> "Core_AuthorizationHandler trySchedulingDeviceAuthorization(): Retry Count: ${(handler.retryCount.value as Number).toInt()}"

            16 -> "Core_AuthorizationHandler trySchedulingDeviceAuthorization(): Scheduling Token Fetch "

            17 -> "Core_AuthorizationHandler trySchedulingDeviceAuthorization(): "

            18 -> "Core_AuthorizationHandler validateDevice(): Authorization is not enabled"

            19 -> "Core_AuthorizationHandler validateDevice(): Will try to validate device "

            20 -> "Core_AuthorizationHandler validateDevice(): Device Validated "

            21 -> "Core_AuthorizationHandler validateDevice(): Device Validation Failed "

            else -> "Core_AuthorizationHandler validateDevice(): "
        }
    }
}
