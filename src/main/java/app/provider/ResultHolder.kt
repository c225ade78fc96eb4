package app.provider

import app.inject.ResultFuture

/**
 * Collects results. While values is null futures wait in pending. Both fields are guarded by this
 * object's lock.
 */
class ResultHolder {
    var values: MutableList<Any?>? = null
    val pending: MutableList<ResultFuture> = ArrayList()
}
