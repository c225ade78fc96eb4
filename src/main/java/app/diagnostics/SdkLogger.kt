/*
 * Routes lazily built log messages to the attached adapters. The console adapter is attached by
 * default and writes through android.util.Log.
 */
package app.diagnostics

import android.util.Log

/**
 * Receives every message that a logger lets through.
 */
interface LogAdapter {
    fun log(level: Int, tag: String, message: String, throwable: Throwable?, logData: Any?)
}

/**
 * Levels follow the callers: 1 error, 2 warning, 3 info, 4 debug, 5 verbose. Messages are built
 * only when at least one adapter is attached.
 */
open class SdkLogger(val tag: String) {

    /**
     * Copy-on-write, so adapters can be added or removed while a message is being delivered.
     */
    val adapters: MutableList<LogAdapter> = java.util.concurrent.CopyOnWriteArrayList(listOf(ConsoleAdapter))

    fun log(level: Int = 5, throwable: Throwable? = null, logData: (() -> Any?)? = null, message: () -> Any?) {
        // With no adapter attached, neither supplier is evaluated.
        if (adapters.isEmpty()) return
        // A failing message supplier never throws out of log; its error text is logged in place of
        // the message.
        val text = try {
            message().toString()
        } catch (t: Throwable) {
            "log message failed: $t"
        }
        val data = try {
            logData?.invoke()
        } catch (t: Throwable) {
            // A failing logData supplier only sends null.
            null
        }
        adapters.forEach { it.log(level, tag, text, throwable, data) }
    }

    /**
     * Same as log, without extra data.
     */
    fun print(level: Int = 5, throwable: Throwable? = null, message: () -> Any?) = log(level, throwable, null, message)

    object ConsoleAdapter : LogAdapter {
        override fun log(level: Int, tag: String, message: String, throwable: Throwable?, logData: Any?) {
            // Any level outside 1 to 4, such as 0 or 6, is logged as verbose.
            val priority = when (level) {
                1 -> Log.ERROR
                2 -> Log.WARN
                3 -> Log.INFO
                4 -> Log.DEBUG
                else -> Log.VERBOSE
            }
            // The stack trace follows the message on a new line.
            Log.println(priority, tag, if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable))
        }
    }
}
