/*
 * Queues a tracking task on the instance's task handler each time an activity starts; the other
 * lifecycle callbacks do nothing.
 */
package callbacks

import android.app.Activity
import android.app.Application
import android.os.Bundle
import activity.ActivityTracker
import analytics.AnalyticsHelper
import app.tasks.DispatchRunnable
import model.DataHolder
import model.SdkInstance

/** Tracks each activity start on the instance's task handler. */
class ActivityCallbacks(val sdkInstance: SdkInstance, val analyticsHelper: AnalyticsHelper) : Application.ActivityLifecycleCallbacks {

    override fun onActivityStarted(activity: Activity) {
        // Only the activity's class name and the application context go into the task, so the task
        // holds no reference to the activity itself.
        sdkInstance.taskHandler.execute(
            DispatchRunnable(ActivityTracker(sdkInstance), DataHolder(activity.javaClass.name), activity.applicationContext, -1)
        )
    }

    /**
     * Required by the interface; these events need no work.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
