/*
 * Builds, on invoke, one log message for the push notification handler's steps: click handling,
 * clearing, payload handling, inbox-only campaigns, re-posting, multiple-notification updates,
 * building, server-driven config, post-processing, received notifications and intent fetching.
 * Callers pass caseIndex, and invoke maps it to a message through a fixed table. Several messages
 * end right after the colon with no detail text.
 */
package app.push.handler

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Builds one of twenty handler messages when invoked. Index order does not follow method order.
 */
internal class NotificationHandlerLog(
    private val handler: PushNotificationHandler,
    private val caseIndex: Int,
) : Lambda<Any>(0), Function0<Any> {

    private fun caseOne(): String {
        return "PushBase_8.3.0_NotificationHandler onNotificationClick() : SDK processing notification click"
    }

    private fun caseTwo(): String {
        return "PushBase_8.3.0_NotificationHandler onNotificationClick() : Will process notification click."
    }

    /**
     * Like the other texts ending in " : ", this one carries only the method prefix and no detail.
     */
    private fun caseThree(): String {
        return "PushBase_8.3.0_NotificationHandler onNotificationClick() : "
    }

    private fun caseFour(): String {
        return "PushBase_8.3.0_NotificationHandler notifyNotificationCleared() : Notifying notification Clear/dismiss"
    }

    private fun caseFive(): String {
        return "PushBase_8.3.0_NotificationHandler handleNotification() : Campaign should only be saved in inbox, will save and return."
    }

    private fun caseSix(): String {
        return "PushBase_8.3.0_NotificationHandler handleNotification() : "
    }

    private fun caseSeven(): String {
        return "PushBase_8.3.0_NotificationHandler handleNotification() : Will process notification payload."
    }

    private fun caseEight(): String {
        return "PushBase_8.3.0_NotificationHandler processInboxOnlyCampaign() : Campaign need not be shown in notification drawer. Will be saved in inbox."
    }

    private fun caseNine(): String {
        return "PushBase_8.3.0_NotificationHandler handleNotification() : re-posting not required."
    }

    private fun caseTen(): String {
        return "PushBase_8.3.0_NotificationHandler handleShowMultipleNotification() : showMultipleNotification is disabled, cancelling notification update."
    }

    private fun caseEleven(): String {
        return "PushBase_8.3.0_NotificationHandler removeExistingNotificationFromDrawerIfAny() : "
    }

    private fun caseTwelve(): String {
        return "PushBase_8.3.0_NotificationHandler buildNotification() : "
    }

    private fun caseThirteen(): String {
        return "PushBase_8.3.0_NotificationHandler handleNotification() : Build image notification."
    }

    private fun caseFourteen(): String {
        return "PushBase_8.3.0_NotificationHandler processServerDrivenConfig() : Processing server driven config"
    }

    private fun caseSixTeen(): String {
        return "PushBase_8.3.0_NotificationHandler postNotificationProcessing() : "
    }

    private fun caseSeventeen(): String {
        return "PushBase_8.3.0_NotificationHandler postNotificationProcessing() : Will add campaign to inbox if needed"
    }

    private fun caseEighteen(): String {
        return "PushBase_8.3.0_NotificationHandler postNotificationProcessing() : Passing onPostNotificationReceived() callback"
    }

    private fun caseNineTeen(): String {
        return "PushBase_8.3.0_NotificationHandler postNotificationProcessing() : completed postNotificationProcessing()"
    }

    private fun caseTwentyOne(): String {
        return "PushBase_8.3.0_NotificationHandler notifyNotificationReceived() : Notifying notification received if required."
    }

    private fun caseTwentyTwo(): String {
        return "PushBase_8.3.0_NotificationHandler getNotificationIntent() : Fetching notification intent."
    }


    /**
     * Match a caller's index against this table, not against the method names:
     * processServerDrivenConfig passes 18, which yields the "Processing server driven config" text
     * from caseFourteen, and 0 yields the buildNotification() prefix from caseTwelve.
     */
    override fun invoke(): Any = when (caseIndex) {
        0 -> caseTwelve()
        1 -> caseTwentyTwo()
        // Indexes 2, 5 and 6 give handleNotification() texts: the inbox-only save, the bare
        // prefix, and will-process.
        2 -> caseFive()
        3 -> caseThirteen()
        4 -> caseNine()
        5 -> caseSix()
        6 -> caseSeven()
        7 -> caseTen()
        8 -> caseFour()
        9 -> caseTwentyOne()
        10 -> caseTwo()
        // Indexes 10 to 12 cover the three onNotificationClick() texts, with 11 giving the
        // first-defined one.
        11 -> caseOne()
        12 -> caseThree()
        // Indexes 13 to 16 give the four postNotificationProcessing() texts in the order they are
        // defined.
        13 -> caseSixTeen()
        14 -> caseSeventeen()
        15 -> caseEighteen()
        16 -> caseNineTeen()
        17 -> caseEight()
        // After index 18, any value not matched above, such as 19 or -1, falls through to the
        // removeExistingNotificationFromDrawerIfAny() prefix.
        18 -> caseFourteen()
        else -> caseEleven()
    }
}
