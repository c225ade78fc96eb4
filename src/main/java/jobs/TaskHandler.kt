package jobs

import app.diagnostics.SdkLogger
import app.tasks.Logger
import core.authorization.AuthCallbackLambda
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/** Runs an instance's jobs on its executor; runningTags holds the tags of unique jobs still running. */
class TaskHandler(val logger: SdkLogger, val runningTags: HashSet<Any?>, val executor: ExecutorService) {

    fun execute(task: Runnable) = executor.execute(task)

    fun submit(task: Runnable): Future<*> = executor.submit(task)

    fun submit(item: TaskItem) = execute(item)

    /** Queues the job; returns false when a unique job with the same tag is still running. */
    fun execute(item: TaskItem): Boolean {
        synchronized(runningTags) {
            if (item.isUnique && !runningTags.add(item.taskTag)) {
                Logger.log(logger, 0, null, null, TaskLogLambda(this, item, 0), 7)
                return false
            }
        }
        executor.execute {
            try {
                item.runnable.run()
            } catch (t: Throwable) {
                Logger.log(logger, 1, t, null, TaskLogLambda(this, item, 1), 4)
            } finally {
                if (item.isUnique) synchronized(runningTags) { AuthCallbackLambda(4, this).invoke(item) }
            }
        }
        return true
    }
}
