// Stand-in for Firebase Messaging (Google Maven only; no push server here): hands out this install's registration token, made once from a random UUID.
package com.google.firebase.messaging

import android.content.Intent
import app.tasks.DispatchRunnable
import app.tasks2.TaskRunnable
import app.callback.TaskCallback
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FirebaseMessaging private constructor() {

    private var token: String? = null

    /** The registration token. */
    @Synchronized
    fun blockingGetToken(): String? = token ?: UUID.randomUUID().toString().also { token = it }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}

/** Stand-in for Firebase's token source. */
class TokenSource(val messaging: FirebaseMessaging) {
    fun blockingGetToken(): String? = messaging.blockingGetToken()
}

/** Stand-in for Firebase's intent processor: hands an intent to its service on the service's executor. */
class IntentProcessor(val service: EnhancedIntentService) {
    fun processIntent(intent: Intent) = TaskCallback().also { service.executor.execute(DispatchRunnable(service, intent, it, 5)) }
}

/** Stand-in for Firebase's intent service base: each intent it is started with goes to handleIntent. */
abstract class EnhancedIntentService : android.app.Service() {
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    abstract fun handleIntent(intent: Intent)
    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) TaskRunnable(5, IntentProcessor(this), intent).run()
        return START_NOT_STICKY
    }
}

/** Stand-in for the transport runtime's critical section that stores a scheduled event. */
class StoreEventSection(
    val scheduler: scheduling.EventScheduler,
    val context: transport.TransportContext,
    val event: transport.TransportEvent,
    val kind: Int
) : () -> Any? {
    override fun invoke(): Any? = scheduler.guard.events.add(context to event)
}
