package observer

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.tasks.DispatchRunnable
import applifecycle.ForegroundListeners
import core.internal.SdkComponents
import listeners.ListenerRegistry
import model.SdkInstance
import sync.TriggerPoint

/**
 * Follows the whole process: coming to the foreground tells the foreground listeners and syncs a
 * stale config; going to the background tells the app-state listeners and sends the stored data.
 */
class ApplicationLifecycleObserver(val context: Context, val sdkInstance: SdkInstance) : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        ForegroundListeners.listeners.forEach { it.onAppForeground(context) }
        SdkComponents.controllerFor(sdkInstance)
            .syncConfigIfStale(context, sdkInstance.remoteConfig.syncConfig.syncInterval * 1000)
    }

    override fun onStop(owner: LifecycleOwner) {
        ListenerRegistry.backgroundListeners.forEach { it.onAppBackground(context) }
        sdkInstance.taskHandler.execute(DispatchRunnable(sdkInstance, context, TriggerPoint.APP_BACKGROUND, 10))
    }
}
