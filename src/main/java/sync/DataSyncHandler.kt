package sync

import android.content.Context
import app.manager.ExecutorHolder
import core.CoreInstanceProvider
import core.internal.SdkComponents
import model.SdkInstance

enum class TriggerPoint { APP_FOREGROUND_PERIODIC_FLUSH, PUSH_NOTIFICATION_SYNC_DATA, APP_BACKGROUND }

class DataSyncHandler(val sdkInstance: SdkInstance) {

    /** Sends the stored data now and tells the listener whether every batch went out. */
    fun syncWithTrigger(context: Context, triggerPoint: TriggerPoint, listener: (Boolean) -> Unit) {
        listener(CoreInstanceProvider.getReportsHandler(sdkInstance).syncData(context, triggerPoint))
    }

    /** Queues a config sync after delay ms. */
    fun scheduleSync(context: Context, delay: Long) {
        ExecutorHolder.mainHandler.postDelayed({
            SdkComponents.controllerFor(sdkInstance).syncConfigIfStale(context, 0)
        }, delay)
    }
}
