package jobs

/**
 * A job for a task handler. While a unique job with a tag runs, another job with that tag is
 * refused.
 */
class TaskItem(val taskTag: String, val isUnique: Boolean, val runnable: Runnable)

class TaskLogLambda(val taskHandler: TaskHandler, val item: TaskItem, val kind: Int) : () -> String {
    override fun invoke(): String = when (kind) {
        0 -> "Core_TaskHandler execute() : Job with tag ${item.taskTag} is already running"
        1 -> "Core_TaskHandler execute() : Job with tag ${item.taskTag} failed"
        else -> "Core_TaskHandler onJobComplete() : Job with tag ${item.taskTag} completed"
    }
}
