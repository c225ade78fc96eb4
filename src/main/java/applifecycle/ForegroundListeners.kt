/*
 * Holds the app-foreground listeners and the activity-start log text.
 */
package applifecycle

import activity.ActivityTracker
import listeners.AppForegroundListener
import java.util.concurrent.CopyOnWriteArraySet

object ForegroundListeners {
    /**
     * Adding a listener twice keeps one copy, and iteration tolerates concurrent changes.
     */
    val listeners = CopyOnWriteArraySet<AppForegroundListener>()
}

class LifecycleLogLambda(val tracker: ActivityTracker, val kind: Int) : () -> String {
    /**
     * Kind 5 gives the tracking message; any other kind gives the bare prefix.
     */
    override fun invoke(): String = when (kind) {
        5 -> "Core_ActivityLifecycleHandler onStart() : Will track activity"
        else -> "Core_ActivityLifecycleHandler onStart() : "
    }
}
