package app.module

/** Loads the optional module handler by name; the value is null when the module is absent. */
object ModuleManager {
    val handler: Lazy<Any?> = lazy {
        try {
            Class.forName("com.moengage.core.internal.ModuleHandlerImpl").newInstance()
        } catch (t: Throwable) {
            null
        }
    }
}
