/*
 * Implements a no-argument function that either returns the fixed "module not found" message (kind
 * 0) or reflectively creates the inbox UI handler, returning null after logging that message when
 * creation fails.
 */
package app.inbox2

import app.tasks.Logger

// kind 0 supplies the log message, any other kind tries to load the inbox UI handler
class InboxHandlerLoader(val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        when (kind) {
            0 -> return "Core_InboxUIManager loadHandler() : InboxUI module not found"
            else -> {
                try {
                    // Any Throwable is caught, such as a missing class or an inaccessible
                    // no-argument constructor.
                    return Class.forName("com.moengage.inbox.ui.internal.InboxUIHandlerImpl").newInstance()
                } catch (e: Throwable) {
                    Logger.log(3, message = messageLoader)
                }
                return null
            }
        }
    }

    companion object {

        @JvmField
        val handlerLoader: InboxHandlerLoader = InboxHandlerLoader(1)

        @JvmField
        val messageLoader: InboxHandlerLoader = InboxHandlerLoader(0)
    }

}
