package app.tasks

import android.content.Context
import android.os.Bundle
import app.push.handler.PushNotificationHandler

/** Hands a push payload to the instance's task handler, where task 11 shows it. */
class PushProcessTask(val handler: PushNotificationHandler, val context: Context, val payload: Bundle, val kind: Int) : kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        handler.sdkInstance.taskHandler.execute(DispatchRunnable(handler.sdkInstance, context, payload, 11))
    }
}
