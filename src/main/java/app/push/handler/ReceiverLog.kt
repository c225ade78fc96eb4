/*
 * Builds, on invoke, a receiver log message prefixed with the receiver's tag and ending with text,
 * which is the intent action or the notification tag.
 */
package app.push.handler

import com.moengage.pushbase.internal.MoEPushReceiver
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class ReceiverLog(
    private val receiver: MoEPushReceiver,
    private val text: String,
    private val caseIndex: Int,
) : Lambda<Any>(0), Function0<Any> {

    private fun caseOne(): String {
        return "${receiver.tag} onReceive() : Action: $text"
    }

    private fun caseTwo(): String {
        return "${receiver.tag} handleNotificationDismiss() : Will try to dismiss notification, Notification Tag: $text"
    }

    private fun caseThree(): String {
        return "${receiver.tag} handleNotificationDismiss() : Notification dismissed for Tag: $text"
    }

    /**
     * Indexes 0 and 1 give the two dismiss messages; any other value gives the onReceive() action
     * message.
     */
    override fun invoke(): Any = when (caseIndex) {
        0 -> caseTwo()
        1 -> caseThree()
        else -> caseOne()
    }
}
