package app.provider

import app.inject.ResultFuture

/**
 * Collects results. Until accept() is called values is null and futures wait in pending; accept()
 * then resolves them in arrival order. Both fields are guarded by this object's lock.
 */
class ResultHolder {
    var values: MutableList<Any?>? = null
    val pending: MutableList<ResultFuture> = ArrayList()

    fun accept() {
        synchronized(this) {
            if (values != null) return
            values = pending.mapTo(ArrayList()) { it.get() }
            pending.clear()
        }
    }
}
