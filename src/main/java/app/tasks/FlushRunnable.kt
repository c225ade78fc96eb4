/*
 * Runs one of two sync jobs for an SDK instance; the order of the constructor arguments decides
 * which one.
 */
package app.tasks

import android.content.Context
import core.CoreInstanceProvider
import model.SdkInstance
import sync.TriggerPoint

class FlushRunnable : Runnable {

    val taskId: Int
    val sdkInstance: SdkInstance
    val context: Context

    /**
     * Passing the SdkInstance first selects task 1, the periodic foreground flush of report data.
     */
    constructor(sdkInstance: SdkInstance, context: Context) {
        this.taskId = 1
        this.sdkInstance = sdkInstance
        this.context = context
    }

    override fun run() {
        when (taskId) {
            0 -> {
                CoreInstanceProvider.getTaskController(sdkInstance, context).runPending()
            }
            else -> {
                CoreInstanceProvider.getReportsHandler(sdkInstance)
                    .syncData(context, TriggerPoint.APP_FOREGROUND_PERIODIC_FLUSH)
            }
        }
    }

    /**
     * Passing the Context first selects task 0, which runs pending tasks;
     * RemoteLogManager.onAppForeground uses this order.
     */
    constructor(context: Context, sdkInstance: SdkInstance) {
        this.taskId = 0
        this.context = context
        this.sdkInstance = sdkInstance
    }
}
