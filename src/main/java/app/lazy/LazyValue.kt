package app.lazy

/**
 * A value computed by its initializer on first read, at most once even across threads.
 */
class LazyValue(initializer: () -> Any?) {
    val value: Any? by lazy(initializer)
}
