package app.concurrent

import app.future.FutureHelper
import java.util.concurrent.ExecutionException

/**
 * A future whose value slot is null until set once by FutureHelper.ATOMIC_HELPER; a null result is
 * stored as FutureHelper.NULL_VALUE and a failure as Failure.
 */
class ValueFuture {
    @JvmField
    @Volatile
    var value: Any? = null

    class Failure(val cause: Throwable)

    /**
     * Blocks until FutureHelper.complete has run for a set value, then returns it or throws the
     * stored failure wrapped in ExecutionException.
     */
    fun get(): Any? {
        synchronized(this) {
            while (value == null) {
                (this as Object).wait()
            }
        }
        val result = value
        if (result is Failure) throw ExecutionException(result.cause)
        return if (result === FutureHelper.NULL_VALUE) null else result
    }
}
