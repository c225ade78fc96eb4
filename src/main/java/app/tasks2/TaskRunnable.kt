/*
 * A single Runnable carries many unrelated background jobs. The integer kind picks a branch in
 * run, which casts target and payload to the types that branch expects and performs one action,
 * such as completing a future, fetching a messaging token, applying thread settings, registering
 * activity callbacks or finishing a scheduled job. Each instance carries all its inputs in its
 * three constructor properties and shares nothing with other instances. If kind does not match the
 * real types of target or payload, run fails with a ClassCastException. Several branches catch
 * failures and send them to a logger or a callback instead of letting them escape the thread.
 */
package app.tasks2

import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import androidx.profileinstaller.ProfileInstallerInitializer
import app.activity.ContextAction
import app.activity.ExecutionGuard
import app.callback.TaskCallback
import app.concurrent.ThreadConfig
import app.config.ConfigType
import app.core.KeyValueTable
import app.core.MigrationContext
import model.SdkInstance
import com.example.thegivingmovement.databinding.ActivityMainBinding
import app.future.FutureHelper
import app.init.config.DiagnosticsAction
import app.inject.ResultFuture
import app.lazy.LazyValue
import callbacks.ActivityCallbacks
import app.listener.ListenerHost
import app.logging.LogHelper
import app.looper.MainLooperHandler
import app.manager.InstanceRegistry
import app.migration.AttributeMigration
import app.provider.ProvideState
import app.provider.ResultHolder
import app.push.handler.LogMessages
import app.response.ResponseData
import state.StateHandler
import app.tasks.Logger
import utils.ValidationUtils
import com.example.thegivingmovement.App
import com.example.thegivingmovement.MainActivity
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.messaging.FirebaseMessaging
import core.internal.ApplicationLifecycleHandler
import core.internal.ErrorLogAction
import core.internal.InitHandler
import core.internal.LogMessage
import core.internal.SdkComponents
import kotlin.jvm.internal.Ref
import java.util.LinkedHashSet
import java.util.Random
import java.util.concurrent.Callable

/**
 * kind selects the branch of run; target and payload are untyped and only cast inside that branch,
 * so construction never checks them.
 */
class TaskRunnable(val kind: Int, val target: Any?, val payload: Any?) : Runnable {

    /**
     * Hands a future to the holder under its lock: while values is null the future is parked in
     * pending, otherwise its value is fetched at once and appended. future.get() runs while the
     * holder's monitor is held, so a slow future blocks other threads locking the same holder.
     */
    private fun deliverResult() {
        val holder = target as ResultHolder
        val future = payload as ResultFuture
        synchronized(holder) {
            if (holder.values == null) {
                holder.pending.add(future)
            } else {
                holder.values?.add(future.get())
            }
        }
    }

    /**
     * Installs one ActivityCallbacks per controller on the App instance, then adds the
     * application-context observer; the whole step is skipped when the integration partner is
     * SEGMENT.
     */
    private fun registerLifecycleCallbacks() {
        val builder = target as MigrationContext
        val sdkInstance = payload as SdkInstance
        if (builder.config.integrationPartner != ConfigType.SEGMENT) {
            val controller = SdkComponents.controllerFor(sdkInstance)
            val application = builder.application as App
            // The lock and the activityCallbacks check together make sure callbacks are registered at
            // most once per controller, even if this runs on several threads.
            synchronized(controller) {
                Logger.log(controller.sdkInstance.logger, 0, null, null, LogMessage(13, controller), 7)
                if (controller.activityCallbacks != null) {
                    Logger.log(controller.sdkInstance.logger, 0, null, null, LogMessage(14, controller), 7)
                } else {
                    Logger.log(controller.sdkInstance.logger, 0, null, null, LogMessage(15, controller), 7)
                    val cb = ActivityCallbacks(controller.sdkInstance, controller.analyticsHelper)
                    controller.activityCallbacks = cb
                    application.registerActivityLifecycleCallbacks(cb)
                }
            }
            // addObserver is outside the lock and the null check, so it runs on every non-SEGMENT
            // call, not only the first.
            val applicationContext = application.applicationContext
            controller.addObserver(applicationContext)
        }
    }

    /**
     * Kinds 0 to 17 each have a branch; every other value, including negatives, falls to the
     * job-finished branch.
     */
    override fun run() {
        var viewBinding: ActivityMainBinding? = null
        when (kind) {
            0 -> {
                (target as FontHolder).applyTypeface(payload as Typeface)
                return
            }
            1 -> {
                val state = target as ProvideState
                val provider = payload as ResultFuture
                // The once-only check reads provider outside the lock, so two racing calls can
                // both pass it.
                if (state.provider != ProvideState.EMPTY_PROVIDER) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                var handler: LazyValue? = null
                // The old handler is taken and cleared in the same critical section that installs
                // the provider, so no thread sees the new provider alongside the old handler.
                synchronized(state) {
                    handler = state.handler
                    state.handler = null
                    state.provider = provider
                }
                // If state.handler was already null, the assertion throws NullPointerException
                // here, after provider has been replaced.
                handler!!.javaClass
                return
            }
            2 -> {
                deliverResult()
                return
            }
            3 -> {
                val config = target as ThreadConfig
                // Priority and StrictMode policy are applied to the current thread before the
                // payload runs and stay set on that thread afterwards.
                android.os.Process.setThreadPriority(config.priority)
                val policy = config.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                (payload as Runnable).run()
                return
            }
            4 -> {
                val callable = target as Callable<*>
                val completer = payload as KeyValueTable
                try {
                    val result = callable.call()
                    val future = completer.future
                    // A null result becomes NULL_VALUE because the compare-and-set treats null as
                    // not yet completed; only the first successful swap calls complete.
                    val value = result ?: FutureHelper.NULL_VALUE
                    if (FutureHelper.ATOMIC_HELPER.compareAndSetValue(future, null, value)) {
                        FutureHelper.complete(future)
                    }
                } catch (e: Exception) {
                    // Only Exceptions reach the completer; Errors propagate out of run.
                    completer.setException(e)
                }
                return
            }
            5 -> {
                (target as com.google.firebase.messaging.IntentProcessor).processIntent(payload as Intent)
                return
            }
            6 -> {
                val callback = payload as TaskCallback
                val messaging = target as FirebaseMessaging
                try {
                    // blockingGetToken holds the running thread until a token or failure arrives;
                    // a failure goes to the callback's task instead of escaping run.
                    callback.setResult(messaging.blockingGetToken())
                } catch (e: Exception) {
                    callback.task.setException(e)
                }
                return
            }
            7 -> {
                val callback = payload as TaskCallback
                val source = target as com.google.firebase.messaging.TokenSource
                try {
                    callback.setResult(source.blockingGetToken())
                } catch (e: Exception) {
                    callback.task.setException(e)
                }
                return
            }
            8 -> {
                val logoutMeta = target as KeyValueTable
                val handler = payload as ApplicationLifecycleHandler
                try {
                    // the logout listener is null here, so notifying it always fails
                    throw NullPointerException()
                } catch (e: Throwable) {
                    Logger.log(handler.sdkInstance.logger, 1, e, null, ErrorLogAction(handler, 3), 4)
                    return
                }
            }
            9 -> {
                val initHandler = target as InitHandler
                val context = payload as Context
                val sdkInstance = initHandler.sdkInstance
                try {
                    // Work proceeds only when both API calls and data tracking are allowed for
                    // this instance and context; otherwise the skip is logged.
                    if (ValidationUtils.isApiCallEnabled(sdkInstance, context) && ValidationUtils.isDataTrackingAllowed(sdkInstance, context)) {
                        val migrationState = AttributeMigration.state
                    } else {
                        Logger.log(sdkInstance.logger, 0, null, null, LogMessage(20, initHandler), 7)
                    }
                } catch (e: Throwable) {
                    Logger.log(sdkInstance.logger, 1, e, null, LogMessage(21, initHandler), 4)
                }
                return
            }
            10 -> {
                val action = payload as Runnable
                val guard = target as ExecutionGuard
                try {
                    action.run()
                } finally {
                    // The guard is released in finally so it is freed even when the action throws;
                    // the exception still propagates.
                    guard.release()
                }
                return
            }
            11 -> {
                (target as ProfileInstallerInitializer).javaClass
                // On API 28 and above the main-looper handler comes from MainLooperHandler.create;
                // older versions use a plain Handler on the same looper.
                val handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    MainLooperHandler.create(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                // Math.max(1000, 1) is 1000, so nextInt returns 0 to 999 and the delay lands
                // between 5000 and 5999 ms; for example 437 gives 5437 ms.
                val nextInt = Random().nextInt(Math.max(1000, 1))
                handler.postDelayed(ContextAction(payload as Context, 1), nextInt + 5000L)
                return
            }
            12 -> {
                val host = target as ListenerHost
                host.dispatch(payload as ResponseData)
                return
            }
            13 -> {
                val stateHandler = target as StateHandler
                stateHandler.update(payload)
                return
            }
            14 -> {
                val binding = (target as MainActivity).binding
                // The explicit check makes an unset binding fail with the same exception type a
                // lateinit access would throw.
                if (binding == null) {
                    throw UninitializedPropertyAccessException("lateinit property binding has not been initialized")
                } else {
                    viewBinding = binding
                }
                // The URL is read from the ObjectRef when the task executes, so it reflects
                // whatever element holds at that moment.
                viewBinding.webView.loadUrl(((payload as Ref.ObjectRef<*>).element) as String)
                return
            }
            15 -> {
                val listeners: Set<*> = target as LinkedHashSet<*>
                val token = payload as String
                try {
                    // A per-listener failure is logged with tokenListenerError and the loop
                    // continues; anything escaping the loop is logged once with tokenNotifyError
                    // and ends the notification.
                    for (listener in listeners) {
                        if (listener != null) {
                            throw ClassCastException()
                        }
                        try {
                            // a null listener cannot be notified, so this always fails
                            throw NullPointerException()
                        } catch (e: Throwable) {
                            LogHelper.log(1, e, null, LogMessages.tokenListenerError, 4)
                        }
                    }
                    return
                } catch (e: Throwable) {
                    LogHelper.log(1, e, null, LogMessages.tokenNotifyError, 4)
                }
                return
            }
            16 -> {
                registerLifecycleCallbacks()
                return
            }
            17 -> {
                val sdkInstance = target as SdkInstance
                val stateHandler = payload as StateHandler
                try {
                    // The start log and any failure both go through a DiagnosticsAction built from
                    // the same state handler, told apart by different codes.
                    LogHelper.log(0, null, null, DiagnosticsAction(stateHandler, 8), 7)
                    if (InstanceRegistry.listeners.get("YOUR_APP_ID") != null) {
                        throw ClassCastException()
                    }
                } catch (e: Throwable) {
                    val action = DiagnosticsAction(stateHandler, 9)
                    Logger.log(sdkInstance.logger, 1, e, null, action, 4)
                }
                return
            }
            else -> {
                (target as JobInfoSchedulerService).jobFinished(payload as JobParameters, false)
                return
            }
        }
    }

    /**
     * Shortcut for the token-listener notification task that fixes kind to 15.
     */
    constructor(listeners: LinkedHashSet<*>, token: String) : this(15, listeners, token)
}
