// Stand-in for the push module's hook into core storage: its handler is left null because no push base module is loaded.
package com.moengage.core.internal.push

import app.module.ModuleHandler

interface PushBaseHandler : ModuleHandler

object PushManager {
    @JvmField
    var pushBaseHandler: PushBaseHandler? = null
}
