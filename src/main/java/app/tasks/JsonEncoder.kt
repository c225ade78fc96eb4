package app.tasks

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

/** Encodes a value as JSON text with its serializer. */
object JsonEncoder {
    @Suppress("UNCHECKED_CAST")
    fun <T> encode(serializer: SerializationStrategy<T>, value: Any?): String = Json.encodeToString(serializer, value as T)
}
