// Stand-in for lifecycle helpers: LifecycleEventHolder holds a lifecycle event and LifecycleEvents.describe describes it.
package androidx.lifecycle

class LifecycleEventHolder(val event: Lifecycle.Event)

object LifecycleEvents {
    @JvmStatic
    fun describe(holder: LifecycleEventHolder): String = "Lifecycle event: ${holder.event}"
}
