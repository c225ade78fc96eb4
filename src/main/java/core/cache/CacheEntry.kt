package core.cache

/** In-memory data kept per app id while the process lives. */
class CacheEntry {
    val values = java.util.concurrent.ConcurrentHashMap<String, Any>()
}
