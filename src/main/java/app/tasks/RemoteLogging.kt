/*
 * Sends log messages to the server. Each instance's RemoteLogAdapter buffers the entries its
 * remote log config allows, and flush() posts them in one request, putting them back if the
 * request fails. GlobalLogAdapter passes process-wide messages to every instance's remote
 * adapters.
 */
package app.tasks

import java.net.HttpURLConnection
import android.content.Context
import app.diagnostics.LogAdapter
import core.internal.SdkComponents
import core.internal.SdkHolder
import model.SdkInstance
import org.json.JSONArray
import org.json.JSONObject

object RemoteLogMessages {
    val processingDefaultSource: () -> String = { "Core__RemoteLogManager setupLogger() : Processing default source" }
    val setupFailed: () -> String = { "Core__RemoteLogManager setupLogger() : " }
    val setupStarted: () -> String = { "Core__RemoteLogManager initialiseLogger() : Setting up remote logger" }
    val registeringListener: () -> String = { "Core__RemoteLogManager initialiseLogger() : Registering foreground listener" }
    val addingInstanceAdapter: () -> String = { "Core__RemoteLogManager initialiseLogger() : Adding instance adapter" }
    val checkingStoredConfig: () -> String = { "Core__RemoteLogManager setupFromStoredConfig() : Checking stored config" }
}

/**
 * Keeps the instance's messages at or below the remote log level while remote logging is on;
 * flush() sends them to the server.
 */
class RemoteLogAdapter(val context: Context, val sdkInstance: SdkInstance) : LogAdapter {

    /**
     * Shared by logging threads and flush(); every access holds its lock.
     */
    private val pending = ArrayList<JSONObject>()

    override fun log(level: Int, tag: String, message: String, throwable: Throwable?, logData: Any?) {
        val config = sdkInstance.remoteConfig.logConfig
        // Drops everything while remote logging is off, and any level above the configured one:
        // with level 3 set, a level 4 message is skipped.
        if (!config.isEnabled || level > config.level) return
        val entry = JSONObject().put("level", level).put("message", message).put("time", System.currentTimeMillis())
        if (throwable != null) entry.put("error", throwable.toString())
        synchronized(pending) { pending.add(entry) }
    }

    fun flush() {
        // Takes and empties the buffer in one locked step, so the request runs without holding the
        // lock.
        val logs = synchronized(pending) { ArrayList(pending).also { pending.clear() } }
        if (logs.isEmpty()) return
        val (code, _) = SdkComponents.getRepository(sdkInstance, context)
            .request("/v1/sdk/logs", JSONObject().put("logs", JSONArray(logs)).toString(), null)
        // On any status other than 200, the unsent entries go back in front of the entries logged
        // in the meantime, which keeps their order.
        if (code != HttpURLConnection.HTTP_OK) synchronized(pending) { pending.addAll(0, logs) }
    }
}

/** Passes the process-wide logger's messages to every instance's remote log adapter. */
class GlobalLogAdapter(val context: Context) : LogAdapter {
    override fun log(level: Int, tag: String, message: String, throwable: Throwable?, logData: Any?) {
        // Iterates a copy of the instances; only RemoteLogAdapter adapters receive the message.
        SdkHolder.instances.values.toList().forEach { instance ->
            instance.logger.adapters.filterIsInstance<RemoteLogAdapter>().forEach { it.log(level, tag, message, throwable, logData) }
        }
    }
}
