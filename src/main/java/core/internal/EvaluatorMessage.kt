package core.internal

import app.push.handler.CoreEvaluator

/**
 * [EvaluatorMessage] will be used to log the evaluator message.
 *
 */
internal class EvaluatorMessage(
    private val evaluator: CoreEvaluator,
    private val type: Int
) : () -> String {
    /**
     * @return [String] - Message.
     */
    override fun invoke(): String {
        // Type 0 selects the isInteractiveEvent prefix. Any other value gives isValidUniqueId.
        return if (type == 0) {
            "Core_MoECoreEvaluator isInteractiveEvent() : "
        } else {
            "Core_MoECoreEvaluator isValidUniqueId() : "
        }
    }
}
