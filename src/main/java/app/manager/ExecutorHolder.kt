/*
 * Shares a main-thread handler and a cached thread pool. The pool is created only when the lazy
 * value is first read.
 */
package app.manager

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ExecutorHolder {
    @JvmField
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    @JvmField
    val executor: Lazy<ExecutorService> = lazy { Executors.newCachedThreadPool() }

    fun getExecutor(): ExecutorService = executor.value
}
