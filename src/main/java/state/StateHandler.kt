package state

/** Holds one value that tasks on several threads read and replace. */
class StateHandler(initial: Any?) {
    @Volatile
    var value: Any? = initial
        private set

    fun update(newValue: Any?) {
        value = newValue
    }
}
