// Stand-in for androidx ProcessLifecycleOwner (its library is on Google Maven only): the process is started while any activity is, and observers hear ON_START/ON_STOP.
package androidx.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ProcessLifecycleOwner private constructor() : LifecycleOwner {
    private val observers = mutableMapOf<LifecycleObserver, LifecycleEventObserver>()
    private var state = Lifecycle.State.CREATED
    private var started = 0

    override val lifecycle: Lifecycle = object : Lifecycle() {
        override val currentState get() = state
        override fun addObserver(observer: LifecycleObserver) {
            val wrapped = Lifecycling.lifecycleEventObserver(observer)
            observers[observer] = wrapped
            wrapped.onStateChanged(this@ProcessLifecycleOwner, Event.ON_CREATE)
            if (state == State.STARTED) wrapped.onStateChanged(this@ProcessLifecycleOwner, Event.ON_START)
        }
        override fun removeObserver(observer: LifecycleObserver) { observers.remove(observer) }
    }

    private fun dispatch(event: Lifecycle.Event) {
        state = event.targetState
        observers.values.toList().forEach { it.onStateChanged(this, event) }
    }

    companion object {
        private val owner = ProcessLifecycleOwner()

        @JvmStatic
        fun get(): LifecycleOwner = owner

        /** Follows the application's activities; the library does this from its own initializer. */
        @JvmStatic
        fun init(application: Application) {
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityStarted(activity: Activity) {
                    if (owner.started++ == 0) owner.dispatch(Lifecycle.Event.ON_START)
                }
                override fun onActivityStopped(activity: Activity) {
                    // ON_STOP is sent as soon as the last activity stops, unlike the library,
                    // which waits about 700 ms before pausing and stopping; ON_RESUME and ON_PAUSE
                    // are never sent here.
                    if (--owner.started == 0) owner.dispatch(Lifecycle.Event.ON_STOP)
                }
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
        }
    }
}
