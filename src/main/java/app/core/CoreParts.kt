/*
 * Log-message suppliers, a helper for the SDK's file directory, and the pair of values that
 * registering lifecycle callbacks needs.
 */
package app.core

import android.app.Application
import android.content.Context
import app.init.config.SdkConfig
import core.internal.ApplicationLifecycleHandler
import model.Attribute
import model.SdkInstance
import java.io.File

/**
 * Runs only when the logger formats the message, and the text depends only on the attribute name
 * and force.
 */
class TrackDeviceAttributeLog(val kind: Int, val handler: ApplicationLifecycleHandler, val attribute: Attribute, val force: Boolean) : () -> String {
    override fun invoke(): String = "Core_DeviceAttributeHandler trackDeviceAttribute() : ${attribute.name}, force: $force"
}

class SyncTypeLog(val handler: ApplicationLifecycleHandler, val type: String) : () -> String {
    override fun invoke(): String = "PushBase_8.3.0_PushBaseInstanceProvider processServerConfig() : sync type: $type"
}

/** Files the SDK keeps under files/moengage. */
class FileManager(context: Context, val sdkInstance: SdkInstance) {
    /**
     * Resolved once at construction, so every later folder check uses the same base path.
     */
    val baseDirectory: String = File(context.filesDir, "moengage").path

    /**
     * False when the path is missing or is a plain file.
     */
    fun directoryExists(folder: String) = File(baseDirectory, folder).isDirectory

    companion object {
        /**
         * Returns false if any part could not be deleted, which can leave the tree partly removed.
         */
        @JvmStatic
        fun deleteRecursively(file: File) = file.deleteRecursively()
    }
}

/** What registers the activity lifecycle callbacks needs: the application and its config. */
class MigrationContext(val application: Application, val config: SdkConfig)
