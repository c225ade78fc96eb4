/*
 * Packs many unrelated background jobs into one Runnable. A constructor stores three untyped
 * argument slots and an integer task id, and run() switches on the id, casts the slots to the
 * types that task expects and calls the matching component. The casts are unchecked, so each
 * caller must put the right type in the exact slot the chosen task reads. Most casts sit before
 * the task's try block, so a mismatch throws ClassCastException out of run(). Several tasks catch
 * Throwable and only log it through Logger; the others let exceptions reach whatever executor runs
 * them. Task 0 is queued by RemoteLogManager.postRemoteLoggerSetup and calls back into
 * RemoteLogManager under its lock.
 */
package app.tasks

import activity.ActivityTracker
import android.content.Context
import android.content.Intent
import android.os.Bundle
import applifecycle.LifecycleLogLambda
import attributes.AttributeLogLambda
import attributes.AttributeTracker
import backends.CctBackend
import com.appsflyer.internal.AFb1rSDK
import com.appsflyer.internal.AFd1fSDK
import com.appsflyer.internal.AFi1eSDK
import com.appsflyer.internal.AFj1sSDK
import com.example.thegivingmovement.App
import com.google.firebase.messaging.EnhancedIntentService
import app.callback.TaskCallback
import core.CoreInstanceProvider
import core.CoreLogMessages
import core.TrackingHelper
import emojifont.FontMetadataLoader
import emojifont.LoaderCallbackAdapter
import emojiinit.CommonCallback
import emojiinit.DefaultLoader
import fcm.FcmController
import fcm.FcmInstanceProvider
import fcm.TokenErrorMessage
import helpers.FontConfigFactory
import helpers.ScheduleCallback
import java.util.concurrent.ThreadPoolExecutor
import messages.TrackerMessageLambda
import model.Attribute
import model.DataHolder
import model.SdkInstance
import push.PushErrorLambda
import push.PushInstanceProvider
import push.PushMessageLambda
import remotelog.RemoteLogConfig
import remotelog.RemoteLogSource
import scheduling.EventScheduler
import sync.DataSyncHandler
import sync.TriggerPoint
import transport.TransportContext
import transport.TransportEvent
import utils.CoreUtils
import app.tasks.Logger

class DispatchRunnable : Runnable {

    // selects which task run() performs
    val taskId: Int
    /**
     * Each slot holds whatever the constructor received, and its meaning changes per task. For
     * example, contextArg is a Context for task 0, a String message for task 3, a Runnable for
     * task 4 and a TransportEvent for task 13.
     */
    val sdkArg: Any?
    val contextArg: Any?
    val dataArg: Any?

    /** Task 13 tells it of the scheduling: null on success, else the error. */
    var callbackArg: ((Exception?) -> Unit)? = null

    /**
     * This general constructor takes sdk, data, context in that order, unlike the overloads below.
     * A caller must match the slot order of the constructor it picks, or values land in the wrong
     * slots.
     */
    constructor(sdkArg: Any?, dataArg: Any?, contextArg: Any?, taskId: Int, callbackArg: ((Exception?) -> Unit)? = null) : super() {
        this.taskId = taskId
        this.sdkArg = sdkArg
        this.dataArg = dataArg
        this.contextArg = contextArg
        this.callbackArg = callbackArg
    }

    /**
     * Fixes the task to 8, token registration, so callers pass no id; callbackArg stays null.
     */
    constructor(
        contextArg: Context,
        sdkArg: FcmController,
        dataArg: String
    ) : super() {
        this.taskId = 8
        this.contextArg = contextArg
        this.sdkArg = sdkArg
        this.dataArg = dataArg
    }

    /**
     * Fills the same slots as the general constructor but takes a non-null Context second;
     * callbackArg stays null.
     */
    constructor(
        sdkArg: Any?,
        contextArg: Context,
        dataArg: Any?,
        taskId: Int,
    ) : super() {
        this.taskId = taskId
        this.sdkArg = sdkArg
        this.contextArg = contextArg
        this.dataArg = dataArg
    }

    /**
     * Task 1: sdkArg is the loader, dataArg the callback that receives the outcome, and contextArg
     * the executor for the font metadata load. Any failure, including a device without a font
     * provider, is passed to callback.onFailed and shuts the executor down, so that executor
     * cannot run further work afterwards.
     */
    private fun loadEmojiFont() {
        val loader = this.sdkArg as DefaultLoader
        val callback = this.dataArg as CommonCallback
        val executor = this.contextArg as ThreadPoolExecutor
        try {
            val config = FontConfigFactory.create(loader.context)
                ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
            // If the metadata loader is not a FontMetadataLoader, the ClassCastException is caught
            // below and reported as a failure.
            val fontLoader = config.metadataLoader as FontMetadataLoader
            // The executor is stored on the loader under the loader's own lock, before load()
            // starts.
            synchronized(fontLoader.lock) {
                fontLoader.executor = executor
            }
            // On success nothing is reported here; the callback is reached only through the
            // adapter.
            config.metadataLoader.load(LoaderCallbackAdapter(callback, executor))
        } catch (e: Throwable) {
            callback.onFailed(e)
            executor.shutdown()
        }
    }

    /**
     * Most branches end in return. Tasks 0, 6, 7, 12 and the fall-through of 8 leave the when
     * instead, which has the same effect because nothing follows it.
     */
    override fun run() {
        when (this.taskId) {
            0 -> {
                val sdkInstance = this.sdkArg as SdkInstance
                val remoteLogSource = this.dataArg as RemoteLogSource
                val context = this.contextArg as Context
                try {
                    // Holding RemoteLogManager.lock keeps one setup's initializedInstances check
                    // and logging setup together against other task-0 runs.
                    synchronized(RemoteLogManager.lock) {
                        Logger.log(sdkInstance.logger, 0, null, null, LogMessageLambda(0, remoteLogSource), 7)
                        // The default source sets logging up; the stored source restores the stored
                        // config.
                        if (remoteLogSource != RemoteLogSource.DEFAULT_CONFIG) {
                            // A source that is neither default nor stored only produces the log
                            // line above.
                            if (remoteLogSource == RemoteLogSource.STORED_CONFIG) {
                                RemoteLogManager.syncRemoteConfig(sdkInstance, context)
                            }
                        } else {
                            Logger.log(sdkInstance.logger, 0, null, null, RemoteLogMessages.processingDefaultSource, 7)
                            val logConfig = sdkInstance.remoteConfig.logConfig
                            // Logging is set up only when the remote config enables it and this
                            // instance has no adapter yet, so a repeated default-source task
                            // changes nothing.
                            if (logConfig.isEnabled && RemoteLogManager.initializedInstances[sdkInstance] == null) {
                                RemoteLogManager.initLogging(sdkInstance, context)
                                // Stores the level as enabled with expiry -1, which
                                // syncRemoteConfig treats as never expiring on a later
                                // stored-source setup.
                                CoreInstanceProvider.getRepository(sdkInstance, context)
                                    .storeLogConfig(RemoteLogConfig(logConfig.level, true, -1L))
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // Catching Throwable keeps a failed setup from propagating out of run(); it is
                    // only logged.
                    Logger.log(sdkInstance.logger, 1, e, null, RemoteLogMessages.setupFailed, 4)
                }
            }

            1 -> {
                this.loadEmojiFont()
                return
            }

            2 -> {
                // Tasks 2 to 4 only unpack the slots and pass them to static methods of those
                // classes. Task 3 takes its message String from contextArg and the Throwable from
                // dataArg.
                AFb1rSDK.e(this.sdkArg as AFb1rSDK, this.contextArg as Context, this.dataArg as Intent)
                return
            }

            3 -> {
                val message = this.contextArg as String
                AFd1fSDK.b(this.sdkArg as AFd1fSDK, this.dataArg as Throwable, message)
                return
            }

            4 -> {
                val task = this.contextArg as Runnable
                AFj1sSDK.b(this.sdkArg as AFj1sSDK, this.dataArg as AFi1eSDK, task)
                return
            }

            5 -> {
                val intent = this.dataArg as Intent
                val completion = this.contextArg as TaskCallback
                val service = this.sdkArg as EnhancedIntentService
                try {
                    service.handleIntent(intent)
                } finally {
                    // The finally block completes the TaskCallback with null even when
                    // handleIntent throws, so waiters are released. The exception itself still
                    // propagates out of run().
                    completion.setResult(null)
                }
                return
            }

            6 -> {
                val holder = this.sdkArg as DataHolder
                val app = this.dataArg as App
                val attribute = this.contextArg as Attribute
                // The SdkInstance comes from the holder's payload, so the holder must carry one or
                // the cast throws.
                val sdkInstance = holder.payload as SdkInstance
                val tracker = AttributeTracker(sdkInstance)
                val attributeLog = AttributeLogLambda(attribute, 0)
                val trackingLog = TrackerMessageLambda(7, tracker)
                Logger.log(sdkInstance.logger, 4, null, attributeLog, trackingLog, 2)
                val value = attribute.value
                // Only String, Int, Long and Double values are tracked. A Boolean or a null value,
                // for example, only logs a message and is dropped.
                if (value !is String && value !is Int && value !is Long && value !is Double) {
                    Logger.log(sdkInstance.logger, 2, null, null, TrackerMessageLambda(8, tracker), 6)
                } else {
                    tracker.trackAttribute(app, attribute)
                }
            }

            7 -> {
                val holder = this.sdkArg as DataHolder
                val context = this.contextArg as Context
                val attribute = this.dataArg as Attribute
                // Task 7 skips task 6's value-type check and tracks the attribute as it is.
                AttributeTracker(holder.payload as SdkInstance).trackAttribute(context, attribute)
            }

            8 -> {
                val context = this.contextArg as Context
                val controller = this.sdkArg as FcmController
                val sdkInstance = controller.sdkInstance
                val token = this.dataArg as String
                try {
                    val localRepository = FcmInstanceProvider.getRepository(sdkInstance, context).localRepository
                    // Registration needs the SDK status enabled and the user not opted out of
                    // tracking; otherwise the task ends without registering.
                    if (localRepository.fetchSdkStatus().isEnabled && !sdkInstance.initConfig.trackingOptOut.isOptedOut) {
                        val repositoryContext = localRepository.context
                        val repositoryInstance = localRepository.sdkInstance
                        var canRegister = true
                        // A disabled SDK or module logs a message and blocks registration.
                        if (!CoreUtils.isSdkEnabled(repositoryInstance) ||
                            !CoreUtils.isModuleEnabled(repositoryInstance, repositoryContext)
                        ) {
                            Logger.log(repositoryInstance.logger, 0, null, null, CoreLogMessages.moduleDisabled, 7)
                            canRegister = false
                        }
                        // The status is fetched a second time. A blank token such as "  " ends the
                        // task without calling registerToken.
                        if (canRegister && !token.isBlank() && localRepository.fetchSdkStatus().isEnabled) {
                            controller.registerToken(context, token)
                            return
                        }
                    }
                } catch (th: Throwable) {
                    // Any failure in the checks or in registerToken is logged with the controller
                    // and swallowed.
                    Logger.log(sdkInstance.logger, 1, th, null, TokenErrorMessage(controller), 4)
                }
            }

            9 -> {
                val handler = this.sdkArg as DataSyncHandler
                val context = this.contextArg as Context
                handler.syncWithTrigger(context, this.dataArg as TriggerPoint, CoreUtils.defaultSyncListener)
                return
            }

            10 -> {
                val sdkInstance = this.sdkArg as SdkInstance
                val context = this.contextArg as Context
                val triggerPoint = this.dataArg as TriggerPoint
                // Task 10 syncs through the reports handler directly with the caller's trigger;
                // FlushRunnable's periodic flush takes the same path with a fixed trigger.
                CoreInstanceProvider.getReportsHandler(sdkInstance).syncData(context, triggerPoint)
                return
            }

            11 -> {
                val sdkInstance = this.sdkArg as SdkInstance
                val context = this.contextArg as Context
                val pushPayload = this.dataArg as Bundle
                PushInstanceProvider.getController(sdkInstance).showNotification(context, pushPayload)
                return
            }

            12 -> {
                val sdkInstance = this.sdkArg as SdkInstance
                val context = this.contextArg as Context
                val intent = this.dataArg as Intent
                val trackingHelper = TrackingHelper(sdkInstance, 6)
                try {
                    // If the push module reports the SDK disabled, the click is only logged and
                    // the intent is left unchanged.
                    if (!PushInstanceProvider.getRepository(sdkInstance, context).localRepository.isSdkEnabled()) {
                        Logger.log(sdkInstance.logger, 0, null, null, PushMessageLambda(29, trackingHelper), 7)
                    } else {
                        val extras = intent.extras
                        if (extras != null) {
                            // The click is logged from the extras before these five keys are
                            // removed from the intent. An intent with no extras is left as it is.
                            trackingHelper.logNotificationClicked(context, extras)
                            intent.removeExtra("moe_template_meta")
                            intent.removeExtra("shownOffline")
                            intent.removeExtra("moe_push_source")
                            intent.removeExtra("from_appOpen")
                            intent.removeExtra("moe_cid_attr")
                        }
                    }
                } catch (th: Throwable) {
                    Logger.log(sdkInstance.logger, 1, th, null, PushErrorLambda(trackingHelper, 0), 4)
                }
            }

            // Task 13 looks up a backend by the transport context's name. That backend decorates
            // the event, and storing the event runs as a critical section under the scheduler's
            // guard.
            13 -> {
                val transportContext = this.dataArg as TransportContext
                val backendName = transportContext.backendName
                val event = this.contextArg as TransportEvent
                val scheduler = this.sdkArg as EventScheduler
                val logger = EventScheduler.LOGGER
                try {
                    // An unregistered backend logs a warning, schedules nothing and hands the
                    // callback the error.
                    val backend = scheduler.backendRegistry.get(backendName)
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        callbackArg?.invoke(IllegalArgumentException(message))
                    } else {
                        // The cast assumes every registered backend is a CctBackend. Any other
                        // type throws ClassCastException, which is caught below and passed to the
                        // callback.
                        val decorated = (backend as CctBackend).decorate(event)
                        val criticalSection =
                            com.google.firebase.messaging.StoreEventSection(scheduler, transportContext, decorated, 1)
                        scheduler.guard.runCriticalSection(criticalSection)
                        // Success is reported only after the critical section returns without
                        // throwing.
                        callbackArg?.invoke(null)
                    }
                } catch (e: Exception) {
                    // Only Exception is caught here, so an Error escapes run() and the callback is
                    // not invoked.
                    logger.warning("Error scheduling event " + e.message)
                    callbackArg?.invoke(e)
                }
                return
            }

            else -> {
                // Every id not matched above, including negative ones, runs activity tracking. An
                // unknown id therefore does not fail outright; it casts its slots to
                // ActivityTracker, DataHolder and Context.
                val tracker = this.sdkArg as ActivityTracker
                val activityMeta = this.dataArg as DataHolder
                val context = this.contextArg as Context
                val sdkInstance = tracker.sdkInstance
                try {
                    Logger.log(sdkInstance.logger, 0, null, null, LifecycleLogLambda(tracker, 5), 7)
                    CoreInstanceProvider.getActivityHandler(sdkInstance, context).trackActivity(activityMeta)
                } catch (th: Throwable) {
                    Logger.log(sdkInstance.logger, 1, th, null, LifecycleLogLambda(tracker, 6), 4)
                }
                return
            }
        }
    }

    /**
     * Fixes the task to 13. The ScheduleCallback parameter is not stored, so callbackArg stays
     * null unless it is assigned after construction.
     */
    constructor(
        sdkArg: EventScheduler,
        dataArg: TransportContext,
        callback: ScheduleCallback,
        contextArg: TransportEvent
    ) : super() {
        this.taskId = 13
        this.sdkArg = sdkArg
        this.dataArg = dataArg
        this.contextArg = contextArg
    }
}
