/*
 * Runs, on invoke, one of two logging steps for the handler's push listener, each writing a
 * ListenerCallbackLog message through the listener's own SdkInstance logger. Index 0 logs message
 * 5 and any other index logs message 6. The listener is read from the handler at invoke time, not
 * at construction.
 */
package app.push.handler

import android.content.Context
import app.push.model.CampaignPayload
import app.push.listener.ListenerCallbackLog
import app.tasks.Logger
import com.moengage.pushbase.push.PushMessageListener
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class PushListenerCallback(private val handler: PushNotificationHandler,
                                   private val context: Context,
                                   private val payload: CampaignPayload,
                                   private val caseIndex: Int
) : Lambda<Unit>(0), Function0<Unit> {

    private fun caseOne() {
        val listener: PushMessageListener = handler.pushListener
        Logger.log(listener.sdkInstance.logger, 0, null, null, ListenerCallbackLog(listener, 5), 7)
    }

    private fun caseTwo() {
        val listener: PushMessageListener = handler.pushListener
        Logger.log(listener.sdkInstance.logger, 0, null, null, ListenerCallbackLog(listener, 6), 7)
    }

    /**
     * Both branches return Unit, as the Function0<Unit> type requires.
     */
    override fun invoke() = when(caseIndex) {
        0 -> caseOne()
        else -> caseTwo()
    }
}
