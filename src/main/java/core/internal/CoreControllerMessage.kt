/*
 * Acts as a single function object whose result depends on `type`. Most codes return log text, 1
 * builds an `InstanceHandler`, and 5 registers the lifecycle observer and returns `Unit`. Any
 * unlisted code builds an `InitHandler`. One class therefore serves as log-message supplier,
 * `lazy` initializer and main-thread action for `CoreController`.
 */
package core.internal

import handler.InstanceHandler

/**
 * [CoreControllerMessage] supplies log messages and lazily created values for [CoreController].
 *
 */
internal class CoreControllerMessage(
    private val controller: CoreController,
    private val type: Int
) : () -> Any {
    override fun invoke(): Any {
        when (type) {
            0 -> return "Core_CoreController addObserver() : "
            1 -> return InstanceHandler(controller.sdkInstance)
            2 -> return "Core_CoreController registerProcessLifecycleObserver() : "
            3 -> return "Core_CoreController registerProcessLifecycleObserver() : Observer already registered."
            4 -> return "Core_CoreController registerProcessLifecycleObserver() : Moving to main thread to register."
            5 -> {
                // This side effect happens every time the object is invoked, not just once.
                controller.registerLifecycleObserver()
                return Unit
            }

            6 -> return "Core_CoreController registerProcessLifecycleObserver() : "
            7 -> return "Core_CoreController syncConfig() : "
            8 -> return "Core_CoreController syncConfig() : "
            9 -> return "Core_CoreController trackEvent() : "
            else -> return InitHandler(controller.sdkInstance)
        }
    }
}
