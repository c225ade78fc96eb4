/*
 * Builds, on invoke, one of six log messages from the display-criteria, already-shown and
 * dismiss-previous checks, each ending with the payload's campaign id. The text is formed only
 * when invoke runs, so the id is read from payload at that moment, not at construction.
 */
package app.push.handler

import app.push.model.CampaignPayload
import core.internal.ApplicationLifecycleHandler
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class CampaignIdValidatorLog(
    private val validator: ApplicationLifecycleHandler,
    private val payload: CampaignPayload,
    private val caseIndex: Int,
) : Lambda<Any>(0), Function0<Any> {
    private fun caseOne(): String {
        return "PushBase_8.3.0_ConditionValidator hasMinimumDisplayCriteriaMet() : Validating minimum display criteria, campaign-id: ${payload.campaignId}"
    }

    private fun caseTwo(): String {
        return "PushBase_8.3.0_ConditionValidator hasMinimumDisplayCriteriaMet() : Minimum display criteria met, campaign-id: ${payload.campaignId}"
    }

    private fun caseThree(): String {
        return "PushBase_8.3.0_ConditionValidator isCampaignAlreadyShown() : Checking if campaign is shown, campaign-id: ${payload.campaignId}"
    }

    private fun caseFour(): String {
        return "PushBase_8.3.0_ConditionValidator isCampaignAlreadyShown() : Campaign already shown, ignoring. campaign-id: ${payload.campaignId}"
    }

    private fun caseFive(): String {
        return "PushBase_8.3.0_ConditionValidator isCampaignAlreadyShown() : Campaign is not shown yet, will try to show, campaign-id: ${payload.campaignId}"
    }

    private fun caseSix(): String {
        return "PushBase_8.3.0_ConditionValidator shouldDismissPreviousCampaign() : Checking if previous campaign should be dismissed, campaign-id: ${payload.campaignId}"
    }

    /**
     * Indexes 0 to 4 select the first five messages in order; any other value, negative ones
     * included, falls to the dismiss-previous message. For example, caseIndex 3 yields the
     * "Campaign already shown, ignoring." text.
     */
    override fun invoke(): Any = when (caseIndex) {
        0 -> caseOne()
        1 -> caseTwo()
        2 -> caseThree()
        3 -> caseFour()
        4 -> caseFive()
        else -> caseSix()
    }
}
