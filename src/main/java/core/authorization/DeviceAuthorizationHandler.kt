/*
 * Holds the device authorization state for one SDK instance: the cached token, a retry count, a
 * validated flag, a fetch-in-progress flag, and the scheduler used for retries. getToken and
 * authorizeDeviceIfRequired synchronize on the handler and start a fetch through the repository's
 * fetchToken. The success and failure callbacks of that fetch are AuthCallbackLambda kind 0 and
 * AuthLogMessageLambda kind 4. validateDevice queues a check of the cached token. Going to the
 * background or resetting stops pending retries, and most entry points return early when the
 * network request config has authorization disabled.
 */
package core.authorization

import android.content.Context
import app.manager.ExecutorHolder
import app.tasks.Logger
import app.tasks2.TaskRunnable
import core.internal.SdkComponents
import jobs.TaskItem
import lifecycle.AppBackgroundListener
import listeners.ListenerRegistry
import model.SdkInstance
import state.StateHandler
import java.util.concurrent.ScheduledExecutorService

class DeviceAuthorizationHandler(val context: Context, val sdkInstance: SdkInstance) :
    AppBackgroundListener {

    /**
     * Created by the retry path and shut down on background or reset; shutdownNow cancels any
     * retry still waiting out its 60 seconds.
     */
    var scheduler: ScheduledExecutorService? = null

    /**
     * Written by the success callback, by the validation task and by getToken; null means no token
     * is held.
     */
    @JvmField
    var token: String? = null

    /**
     * Counts the retries scheduled since the last success or reset; the retry path stops
     * scheduling once it reaches 5.
     */
    val retryCount = StateHandler(0)

    val deviceValidated = StateHandler(false)

    val tokenFetchInProgress = StateHandler(false)

    override fun onAppBackground(context: Context) = try

    {
        // Each state holder is handed, together with its initial value, to a TaskRunnable on the
        // shared executor rather than being updated inline.
        ExecutorHolder.getExecutor().execute(TaskRunnable(13, tokenFetchInProgress, false))

        ExecutorHolder.getExecutor().execute(TaskRunnable(13, deviceValidated, false))

        ExecutorHolder.getExecutor().execute(TaskRunnable(13, retryCount, 0))

        // Shutting the scheduler down drops any queued retry; the retry path creates a new
        // scheduler when it next needs one.
        scheduler?.let {
            if (!it.isShutdown) {
                it.shutdownNow()
            }
        }

        Unit
    } catch (t: Throwable) {
        Logger.log(
            sdkInstance.logger,
            1,
            t,
            null,
            AuthLogMessageLambda(this, 10),
            4
        )

        Unit
    }

    /**
     * Returns whatever fetchToken returns, or null when it throws. The token itself reaches the
     * handler through the success callback, which sets the token field.
     */
    fun authorizeDevice(): String? = try

    {
        Logger.log(sdkInstance.logger, 4, null, null, AuthLogMessageLambda(this, 0), 6)

        val sdkComponent = SdkComponents.getRepository(sdkInstance, context)
        // The flag is set while fetchToken runs, and cleared when it returns or throws.
        tokenFetchInProgress.update(true)
        sdkComponent.fetchToken(
            AuthCallbackLambda(
                0,
                this
            ), AuthLogMessageLambda(this, 4)
        )
    } catch (t: Throwable) {
        Logger.log(
            sdkInstance.logger,
            1,
            t,
            null,
            AuthLogMessageLambda(this, 1),
            4
        )

        null
    } finally {
        tokenFetchInProgress.update(false)
    }

    /**
     * staleToken is the token the caller last saw. A fetch starts only while the cached token
     * still equals it, so callers racing after the same failure trigger a single fetch. For
     * example, if two callers pass A and the first one's callback has already stored B, the second
     * caller gets B back.
     */
    fun authorizeDeviceIfRequired(staleToken: String?): String? =

        if (!sdkInstance.initConfig.networkRequestConfig.base.isEnabled) {
            Logger.log(sdkInstance.logger, 2, null, null, AuthLogMessageLambda(this, 5), 6)

            null
        } else {
            Logger.log(sdkInstance.logger, 4, null, null, AuthLogMessageLambda(this, 6), 6)

            synchronized(this) {
                val cachedToken = token
                // Two nulls compare equal, so a caller holding no token starts a fetch when none
                // is cached.
                if (staleToken == cachedToken) {
                    deviceValidated.update(false)

                    authorizeDevice()
                } else {
                    Logger.log(
                        sdkInstance.logger,
                        4,
                        null,
                        null,
                        AuthLogMessageLambda(this, 7),
                        6
                    )

                    cachedToken
                }
            }
        }

    fun getToken(): String? =

        if (!sdkInstance.initConfig.networkRequestConfig.base.isEnabled) {
            Logger.log(sdkInstance.logger, 2, null, null, AuthLogMessageLambda(this, 8), 6)

            null
        } else {
            synchronized(this) {
                val cachedToken = token
                // Only a null cached token starts a fetch; a blank token is returned unchanged.
                if (cachedToken == null) {
                    val newToken = authorizeDevice()
                    token = newToken

                    newToken
                } else {
                    cachedToken
                }
            }
        }

    fun initialiseListeners() {
        if (!sdkInstance.initConfig.networkRequestConfig.base.isEnabled) {
            Logger.log(sdkInstance.logger, 2, null, null, AuthLogMessageLambda(this, 9), 6)
            return
        }
        // Registration is what makes onAppBackground run for this handler.
        ListenerRegistry.backgroundListeners.add(this)
    }

    fun resetAuthorizationState() = try

    {
        if (!sdkInstance.initConfig.networkRequestConfig.base.isEnabled) {
            Logger.log(sdkInstance.logger, 0, null, null, AuthLogMessageLambda(this, 11), 7)
        } else {
            Logger.log(sdkInstance.logger, 0, null, null, AuthLogMessageLambda(this, 12), 7)

            // With the token cleared, the next getToken call starts a new fetch.
            token = null

            tokenFetchInProgress.update(false)

            deviceValidated.update(false)

            retryCount.update(0)

            scheduler?.let {
                if (!it.isShutdown) {
                    it.shutdownNow()
                }
            }

            Unit
        }

        Unit
    } catch (t: Throwable) {
        Logger.log(
            sdkInstance.logger,
            1,
            t,
            null,
            AuthLogMessageLambda(this, 13),
            4
        )

        Unit
    }

    fun validateDevice() = try

    {
        if (!sdkInstance.initConfig.networkRequestConfig.base.isEnabled) {
            Logger.log(sdkInstance.logger, 2, null, null, AuthLogMessageLambda(this, 18), 6)

            Unit
        } else {
            // The check is queued as a VALIDATE_AUTHORIZATION_TOKEN task that runs the validation
            // branch of AuthorizationRunnable, which falls back to authorizeDevice when the token
            // fails.
            sdkInstance.taskHandler.execute(TaskItem("VALIDATE_AUTHORIZATION_TOKEN", true, AuthorizationRunnable(this, 2)))

            Unit
        }

        Unit
    } catch (t: Throwable) {
        Logger.log(
            sdkInstance.logger,
            1,
            t,
            null,
            AuthLogMessageLambda(this, 22),
            4
        )

        Unit
    }
}
