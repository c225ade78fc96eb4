package app.inapp

import app.logging.LogHelper

object InAppModuleLoader {
    @JvmField
    val inAppHandler: Int = 0

    /**
     * Any failure, including a missing class, is caught and logged; inAppHandler stays 0 in every
     * case.
     */
    init {
        try {
            val instance = Class.forName("com.moengage.inapp.internal.InAppHandlerImpl").newInstance()
            // The handler type is not part of this build, so a loaded instance can never be used.
            if (instance != null) {
                throw ClassCastException()
            }
        } catch (e: Throwable) {
            LogHelper.log(0, null, null, InAppNotAvailableLogger, 7)
        }
    }
}
