package app.tasks

import app.diagnostics.SdkLogger

/**
 * The process-wide logger. log() takes its arguments the way the callers pass them: bits of mask
 * mark the arguments left at their defaults (1 level, 2 throwable, 4 log data). message is any
 * Function0, including classes that implement kotlin.jvm.functions.Function0 directly.
 */
object Logger : SdkLogger("MoEngage") {

    @JvmStatic
    fun log(logger: SdkLogger, level: Int, throwable: Throwable?, logData: (() -> Any?)?, message: Any, mask: Int) {
        logger.log(
            if (mask and 1 != 0) 5 else level,
            if (mask and 2 != 0) null else throwable,
            if (mask and 4 != 0) null else logData,
            { (message as kotlin.jvm.functions.Function0<*>).invoke() }
        )
    }
}
