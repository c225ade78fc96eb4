package app.concurrent

/**
 * A future whose value slot is null until set once by FutureHelper.ATOMIC_HELPER; a null result is
 * stored as FutureHelper.NULL_VALUE and a failure as Failure.
 */
class ValueFuture {
    @JvmField
    @Volatile
    var value: Any? = null

    class Failure(val cause: Throwable)
}
