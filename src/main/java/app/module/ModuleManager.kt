package app.module

import android.content.Context
import app.storage.db.DbAdapter
import model.SdkInstance

/** The optional module's hook into core storage. */
interface ModuleHandler {
    fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    )
}

/** Loads the optional module handler by name; the value is null when the module is absent. */
object ModuleManager {
    val handler: Lazy<ModuleHandler?> = lazy {
        try {
            Class.forName("com.moengage.core.internal.ModuleHandlerImpl").newInstance() as ModuleHandler
        } catch (t: Throwable) {
            null
        }
    }
}
