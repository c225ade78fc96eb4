package app.inject

/**
 * Supplies a value on demand. The supplier runs on the first get() only; later calls return the
 * same value.
 */
class ResultFuture(supplier: () -> Any?) {
    private val value by lazy(supplier)

    fun get(): Any? = value
}
