// Stand-in for the push module's hook into core storage: b is the push module's handler, left null because no push base module is loaded.
package com.moengage.core.internal.push

import android.content.Context
import app.storage.db.DbAdapter
import model.SdkInstance

interface PushBaseHandler {
    fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    )
}

object PushManager {
    @JvmField
    var b: PushBaseHandler? = null
}
