// Stand-in for Google data transport's event scheduler (Google Maven only): backends by name and the store it schedules into.
package scheduling

import eventstore.EventStore
import java.util.logging.Logger

class EventScheduler(val backendRegistry: Map<String, Any>, val guard: EventStore = EventStore()) {
    companion object {
        @JvmField
        val LOGGER: Logger = Logger.getLogger("DefaultScheduler")
    }
}
