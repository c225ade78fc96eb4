package app.logging

import app.tasks.Logger

/**
 * Logs through the process-wide logger; an instance only records the level it was made for.
 */
class LogHelper(val level: Int) {
    companion object {
        @JvmStatic
        fun log(level: Int, throwable: Throwable?, logData: (() -> Any?)?, message: Any, mask: Int) =
            Logger.log(Logger, level, throwable, logData, message, mask)
    }
}
