package app.listener

import app.response.ResponseData

/**
 * Hands each response to every registered listener, in registration order.
 */
class ListenerHost(private val listeners: List<(ResponseData) -> Unit>) {
    fun dispatch(data: ResponseData) {
        for (listener in listeners) {
            listener(data)
        }
    }
}
