// Stand-in for Google data transport's context and event (Google Maven only).
package transport

class TransportContext(val backendName: String)

class TransportEvent(val payload: Any?)
