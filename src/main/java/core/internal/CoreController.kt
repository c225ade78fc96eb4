/*
 * Owns the helpers for one `SdkInstance` and is the entry point for process lifecycle observation,
 * config syncing and event tracking. `addObserver` creates the lifecycle observer once and
 * registers it on the main thread, hopping there through a `CoreControllerMessage` when called
 * from another thread. `syncConfigIfStale` submits a `ConfigSyncTask` only after the stored
 * last-sync time plus an interval has passed. Every public method catches `Throwable` and logs it
 * instead of propagating it.
 */
package core.internal

import analytics.AnalyticsHelper
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import callbacks.ActivityCallbacks
import properties.EventProperties
import model.SdkInstance
import model.DataTrackingHandler
import observer.ApplicationLifecycleObserver
import jobs.TaskItem
import utils.ValidationUtils

internal class CoreController(
    val sdkInstance: SdkInstance
) {
    private val trackingHandler = DataTrackingHandler(sdkInstance)
    private var lifecycleObserver: ApplicationLifecycleObserver? = null
    private val complianceHelper = ApplicationLifecycleHandler(sdkInstance, 1)
    var activityCallbacks: ActivityCallbacks? = null
    /**
     * Kotlin's default `lazy` is synchronized; type 1 builds an `InstanceHandler` for this
     * `sdkInstance` on first access to `value`.
     */
    private val instanceHandler = lazy(CoreControllerMessage(this, 1))

    val userHelper: ApplicationLifecycleHandler =
        ApplicationLifecycleHandler(
            sdkInstance, 12
        )

    val analyticsHelper = AnalyticsHelper(sdkInstance, 1)
    /**
     * Type 10 has no case of its own in `CoreControllerMessage`, so it falls to `else` and builds
     * an `InitHandler` lazily.
     */
    private val initHandler = lazy(
        CoreControllerMessage(
            this, 10
        )
    )

    private val configSyncLock = Any()

    fun addObserver(context: Context) {
        // Locks on the class object, so this is shared by every `CoreController`, not just this
        // one; it makes the null check and the assignment of `lifecycleObserver` one step.
        synchronized(CoreController::class.java) {
            try {
                sdkInstance.logger.log(message = CoreControllerMessage(this, 2))
                // The field is assigned only below and never cleared here, so repeat calls return
                // early and at most one observer is created per controller.
                if (lifecycleObserver != null) {
                    sdkInstance.logger.log(message = CoreControllerMessage(this, 3))
                    return
                }

                // The field is set before registration runs, so a second call returns early even
                // while the main-thread registration is still pending.
                lifecycleObserver = ApplicationLifecycleObserver(
                    context.applicationContext, sdkInstance
                )
                // `Lifecycle.addObserver` must run on the main thread; message type 5 calls
                // `registerLifecycleObserver` when the main thread invokes it.
                if (ValidationUtils.isMainThread()) {
                    registerLifecycleObserver()
                } else {
                    sdkInstance.logger.log(message = CoreControllerMessage(this, 4))
                    ValidationUtils.runOnMainThread(CoreControllerMessage(this, 5))
                }
            } catch (th: Throwable) {
                sdkInstance.logger.log(1, th, message = CoreControllerMessage(this, 6))
            }
        }
    }

    fun registerLifecycleObserver() {
        try {
            // The property is copied to a local so the null check and the registration use the
            // same value; null means `addObserver` has not run, so nothing is registered.
            val lifecycleObserver = lifecycleObserver
                ?: return
            // Observe the whole process rather than a single activity.
            ProcessLifecycleOwner.get().lifecycle.addObserver(
                lifecycleObserver
            )
        } catch (th: Throwable) {
            sdkInstance.logger.log(
                1, th, message = CoreControllerMessage(this, 0)
            )
        }
    }

    fun syncConfigIfStale(context: Context, requestInterval: Long) {
        // Uses a per-controller lock separate from the class lock in `addObserver`, so config
        // checks do not block observer setup.
        synchronized(configSyncLock) {
            try {
                sdkInstance.logger.log(
                    message = CoreControllerMessage(this, 7)
                )
                // A missing key counts as 0. Example: last sync 1,000,000 ms and interval 60,000
                // ms submit only once the clock passes 1,060,000 ms.
                if ((SdkComponents
                        .getComponents(sdkInstance, context).localRepository.storage.preferences.getLong("last_config_sync_time", 0L) + requestInterval) < System.currentTimeMillis()
                ) {
                    sdkInstance.taskHandler.submit(TaskItem("SYNC_CONFIG", true, ConfigSyncTask(context, this)))
                }
            } catch (th: Throwable) {
                sdkInstance.logger.log(
                    1, th, message = CoreControllerMessage(this, 8)
                )
            }
        }
    }

    fun trackEvent(context: Context, eventName: String, properties: EventProperties) {
        try {
            trackingHandler.trackEvent(context, eventName, properties)
        } catch (th: Throwable) {
            sdkInstance.logger.log(1, th, message = CoreControllerMessage(this, 9))
        }
    }
}
