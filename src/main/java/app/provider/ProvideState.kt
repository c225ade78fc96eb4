package app.provider

import app.inject.ResultFuture
import app.lazy.LazyValue

/**
 * Tracks a one-shot provide(): provider stays EMPTY_PROVIDER until a real one is installed, and
 * handler is the waiter that installation claims.
 */
class ProvideState(var handler: LazyValue? = null) {
    var provider: ResultFuture = EMPTY_PROVIDER

    companion object {
        @JvmField
        val EMPTY_PROVIDER = ResultFuture { null }
    }
}
