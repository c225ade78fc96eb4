/*
 * Keeps one lazily created PushNotificationHandler for each SDK instance and passes repository
 * lookups to SdkComponents. The two lambdas supply fixed log lines for the click-logging path: one
 * for a disabled SDK, one as an error prefix.
 */
package push

import android.content.Context
import app.push.handler.PushNotificationHandler
import core.TrackingHelper
import core.internal.SdkComponents
import model.SdkInstance
import java.util.IdentityHashMap

object PushInstanceProvider {
    /**
     * Keys are compared by reference, not with equals.
     */
    private val controllers = IdentityHashMap<SdkInstance, PushNotificationHandler>()

    @JvmStatic
    fun getController(sdkInstance: SdkInstance): PushNotificationHandler = synchronized(controllers) {
        // Creation happens inside the lock, so concurrent first callers share one handler.
        controllers.getOrPut(sdkInstance) { PushNotificationHandler(sdkInstance) }
    }

    @JvmStatic
    fun getRepository(sdkInstance: SdkInstance, context: Context) = SdkComponents.getRepository(sdkInstance, context)
}

class PushMessageLambda(val kind: Int, val helper: TrackingHelper) : () -> String {
    override fun invoke(): String = "PushBase_8.3.0_PushHelper logNotificationClick() : SDK disabled"
}

class PushErrorLambda(val helper: TrackingHelper, val kind: Int) : () -> String {
    override fun invoke(): String = "PushBase_8.3.0_PushHelper logNotificationClick() : "
}
