package app.core

import app.concurrent.ValueFuture
import app.future.FutureHelper

/**
 * Completes its future from outside: results are set through FutureHelper, failures through
 * setException. Only the first completion takes effect.
 */
class KeyValueTable {
    val future = ValueFuture()

    fun setException(e: Throwable): Boolean {
        if (!FutureHelper.ATOMIC_HELPER.compareAndSetValue(future, null, ValueFuture.Failure(e))) return false
        FutureHelper.complete(future)
        return true
    }
}
