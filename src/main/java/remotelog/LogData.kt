package remotelog

/** A named value sent along with a log line. */
data class LogData(val key: String, val value: String)
