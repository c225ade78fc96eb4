// Stand-in for Google data transport's event store (Google Maven only): events kept in memory, written under one lock.
package eventstore

class EventStore {
    val events = mutableListOf<Any?>()

    fun runCriticalSection(section: () -> Any?): Any? = synchronized(this) { section() }
}
