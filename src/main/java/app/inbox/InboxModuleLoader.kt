package app.inbox

import app.logging.LogHelper

object InboxModuleLoader {
    @JvmField
    val creator: Int = 0

    /**
     * Any failure, including a missing class, is caught and logged; creator stays 0 in every case.
     */
    init {
        try {
            val instance = Class.forName("com.moengage.inbox.core.internal.InboxHandlerImpl").newInstance()
            // The handler type is not part of this build, so a loaded instance can never be used.
            if (instance != null) {
                throw ClassCastException()
            }
        } catch (e: Throwable) {
            LogHelper.log(0, null, null, InboxNotAvailableLogger, 7)
        }
    }
}
