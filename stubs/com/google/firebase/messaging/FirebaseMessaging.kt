// Stand-in for Firebase Messaging (Google Maven only; no push server here): hands out this install's registration token, made once from a random UUID.
package com.google.firebase.messaging

import android.content.Intent
import app.messaging.MessagingConfig
import app.tasks.DispatchRunnable
import app.tasks2.TaskRunnable
import completion.ResultSource
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FirebaseMessaging private constructor() {

    /** The registration token. */
    fun a(): String? = synchronized(k) {
        k.token ?: UUID.randomUUID().toString().also { k.token = it }
    }

    companion object {
        @JvmField
        val k = MessagingConfig()

        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}

/** Stand-in for Firebase's token source (obfuscated name). */
class o(val messaging: FirebaseMessaging) {
    fun a(): String? = messaging.a()
}

/** Stand-in for Firebase's intent processor (obfuscated name): hands an intent to its service on the service's executor. */
class k_2(val service: EnhancedIntentService) {
    fun a(intent: Intent) = ResultSource().also { service.executor.execute(DispatchRunnable(service, intent, it, 5)) }
}

/** Stand-in for Firebase's intent service base: each intent it is started with goes to handleIntent. */
abstract class EnhancedIntentService : android.app.Service() {
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    abstract fun handleIntent(intent: Intent)
    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) TaskRunnable(5, k_2(this), intent).run()
        return START_NOT_STICKY
    }
}

/** Stand-in for the transport runtime's critical section that stores a scheduled event (obfuscated name). */
class n_2(
    val scheduler: scheduling.EventScheduler,
    val context: transport.TransportContext,
    val event: transport.TransportEvent,
    val kind: Int
) : () -> Any? {
    override fun invoke(): Any? = scheduler.guard.events.add(context to event)
}
