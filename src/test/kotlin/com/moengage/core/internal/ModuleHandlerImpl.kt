package com.moengage.core.internal

import android.content.Context
import app.module.ModuleHandler
import app.storage.db.DbAdapter
import model.SdkInstance

/** The module handler that ModuleManager loads by name in tests: counts the migrations handed to it. */
class ModuleHandlerImpl : ModuleHandler {
    override fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {
        migrations++
    }

    companion object {
        @Volatile
        var migrations = 0
    }
}
