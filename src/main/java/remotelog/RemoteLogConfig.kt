package remotelog

/** An expiryTime of -1 never expires. */
class RemoteLogConfig(val level: Int, val isEnabled: Boolean, val expiryTime: Long)

enum class RemoteLogSource { DEFAULT_CONFIG, STORED_CONFIG }
