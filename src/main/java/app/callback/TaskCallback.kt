package app.callback

import java.util.concurrent.CompletableFuture

/** Completes its task with a result or an error; waiters read the task's future. */
class TaskCallback {
    val task = Task()

    fun setResult(result: Any?) {
        task.future.complete(result)
    }

    class Task {
        val future = CompletableFuture<Any?>()

        fun setException(e: Exception) {
            future.completeExceptionally(e)
        }
    }
}
