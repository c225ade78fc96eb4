/*
 * Maps a message number to the fixed prefix of a push-parser log line; any number above 2 gives
 * the hasTemplate() prefix.
 */
package app.parser

import core.internal.ApplicationLifecycleHandler

class ParserLogMessage(private val parser: ApplicationLifecycleHandler, private val messageId: Int) : Function0<String> {

    override fun invoke(): String {
        return when (messageId) {
            0 -> "PushBase_8.3.0_Parser actionButtonsFromJson() : "
            1 -> "PushBase_8.3.0_Parser buttonFromJson() : "
            2 -> "PushBase_8.3.0_Parser getText() : "
            else -> "PushBase_8.3.0_Parser hasTemplate() : "
        }
    }
}
