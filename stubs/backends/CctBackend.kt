// Stand-in for Google data transport's CCT backend (Google Maven only): decorating an event keeps its payload.
package backends

import transport.TransportEvent

class CctBackend {
    fun decorate(event: TransportEvent) = TransportEvent(event.payload)
}
