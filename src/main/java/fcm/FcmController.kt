/*
 * processToken fetches the FCM token and queues a DispatchRunnable on the instance's task handler.
 * registerToken saves the token under "registration_id" and posts the listener set with the token
 * to the main handler. FcmInstanceProvider keeps one lazily created controller for each instance.
 */
package fcm

import android.content.Context
import app.manager.ExecutorHolder
import app.tasks.DispatchRunnable
import app.tasks2.TaskRunnable
import com.google.firebase.messaging.FirebaseMessaging
import core.internal.SdkComponents
import model.SdkInstance
import storage.ComponentRegistry
import java.util.IdentityHashMap

class FcmController(val sdkInstance: SdkInstance) {

    /** Fetches the FCM token and queues its registration (task 8). */
    fun processToken(context: Context) {
        // A null token ends the call and nothing is queued.
        val token = FirebaseMessaging.getInstance().blockingGetToken() ?: return
        sdkInstance.taskHandler.execute(DispatchRunnable(context, this, token))
    }

    /** Stores the token and tells the token listeners on the main thread. */
    fun registerToken(context: Context, token: String) {
        ComponentRegistry.of(sdkInstance, context).preferences.putString("registration_id", token)
        ExecutorHolder.mainHandler.post(TaskRunnable(tokenListeners, token))
    }

    companion object {
        /**
         * The companion set is shared by every controller of every instance. It keeps insertion
         * order and holds no duplicates.
         */
        val tokenListeners = LinkedHashSet<Any?>()
    }
}

object FcmInstanceProvider {
    /**
     * Keys are compared by reference, so two distinct SdkInstance objects get separate
     * controllers.
     */
    private val controllers = IdentityHashMap<SdkInstance, FcmController>()

    @JvmStatic
    fun getRepository(sdkInstance: SdkInstance, context: Context) = SdkComponents.getRepository(sdkInstance, context)

    @JvmStatic
    fun getController(sdkInstance: SdkInstance): FcmController = synchronized(controllers) {
        // getOrPut runs under the lock, so concurrent first calls get one shared controller.
        controllers.getOrPut(sdkInstance) { FcmController(sdkInstance) }
    }
}

/**
 * Returns a fixed log prefix, whatever the controller is.
 */
class TokenErrorMessage(val controller: FcmController) : () -> String {
    override fun invoke(): String = "FCM_7.2.0_FcmController processPushToken() : "
}
