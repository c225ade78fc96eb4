/*
 * Builds, on invoke, one of four fixed log messages from the checks on current state, payload
 * validity, required meta and template support; none of them includes payload data.
 */
package app.push.handler

import core.internal.ApplicationLifecycleHandler
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class ConditionValidatorLog(private val validator: ApplicationLifecycleHandler,
                                     private val caseIndex: Int,
) : Lambda<Any>(0), Function0<Any> {

    private fun caseOne(): String {
        return "PushBase_8.3.0_ConditionValidator canShowPushNotificationInCurrentState() : Check if notification can be shown in current state."
    }

    private fun caseTwo(): String {
        return "PushBase_8.3.0_ConditionValidator hasMinimumDisplayCriteriaMet() : Not a valid payload."
    }

    private fun caseThree(): String {
        return "PushBase_8.3.0_ConditionValidator hasMinimumDisplayCriteriaMet() : required meta to display push is missing"
    }

    private fun caseFour(): String {
        return "PushBase_8.3.0_ConditionValidator isTemplateSupported() : isTemplateSupported? false"
    }

    /**
     * Indexes 0 to 2 pick the first three messages in order; every other value, such as 7 or -1,
     * yields the template-not-supported message.
     */
    override fun invoke(): Any = when (caseIndex) {
        0 -> caseOne()
        1 -> caseTwo()
        2 -> caseThree()
        else -> caseFour()
    }
}
