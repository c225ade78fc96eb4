/*
 * Log text for push listener callbacks, chosen by kind.
 */
package app.push.listener

import com.moengage.pushbase.push.PushMessageListener

class ListenerCallbackLog(val listener: PushMessageListener, val kind: Int) : () -> String {
    /**
     * Kind 5 gives the received-callback text, and every other kind gives the post-shown text.
     */
    override fun invoke(): String = when (kind) {
        5 -> "PushBase_8.3.0_PushMessageListener onNotificationReceived() : Callback for notification received"
        else -> "PushBase_8.3.0_PushMessageListener onPostNotificationReceived() : Callback after notification shown"
    }
}
