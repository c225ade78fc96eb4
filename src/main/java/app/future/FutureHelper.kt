package app.future

import app.concurrent.ValueFuture
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

object FutureHelper {
    /** Stands for a null result, since null in the value slot means "not yet set". */
    @JvmField
    val NULL_VALUE = Any()

    @JvmField
    val ATOMIC_HELPER = AtomicHelper()

    class AtomicHelper {
        private val updater = AtomicReferenceFieldUpdater.newUpdater(ValueFuture::class.java, Any::class.java, "value")

        fun compareAndSetValue(future: ValueFuture, expect: Any?, update: Any?): Boolean =
            updater.compareAndSet(future, expect, update)
    }

    /** Wakes every thread waiting on this future. */
    fun complete(future: ValueFuture) {
        synchronized(future) {
            (future as Object).notifyAll()
        }
    }
}
