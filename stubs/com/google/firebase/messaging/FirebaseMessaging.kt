// Stand-in for Firebase Messaging (Google Maven only; no push server here): hands out this install's registration token, made once from a random UUID.
package com.google.firebase.messaging

import android.content.Intent
import app.messaging.MessagingConfig
import java.util.UUID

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

/** Stand-in for Firebase's intent processor (obfuscated name): hands an intent to its service. */
class k_2(val service: EnhancedIntentService) {
    fun a(intent: Intent) = service.handleIntent(intent)
}

/** Stand-in for Firebase's intent service base. */
abstract class EnhancedIntentService : android.app.Service() {
    abstract fun handleIntent(intent: Intent)
    override fun onBind(intent: Intent?) = null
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
