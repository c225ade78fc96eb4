// Stand-ins for the attribution SDK's internal helpers (obfuscated names) that the app's task runner calls.
package com.appsflyer.internal

import android.content.Context
import android.content.Intent
import com.appsflyer.AppsFlyerLib
import java.util.logging.Logger

/** Hands an opening intent to deep linking. */
class AFb1rSDK {
    companion object {
        @JvmStatic
        fun e(sdk: AFb1rSDK, context: Context, intent: Intent) = AppsFlyerLib.getInstance().performOnDeepLinking(intent, context)
    }
}

/** Reports an internal error. */
class AFd1fSDK {
    companion object {
        @JvmStatic
        fun b(sdk: AFd1fSDK, error: Throwable, message: String) = Logger.getLogger("AppsFlyer").warning("$message: $error")
    }
}

/** A queued task. */
class AFi1eSDK

/** Runs a queued task. */
class AFj1sSDK {
    companion object {
        @JvmStatic
        fun b(sdk: AFj1sSDK, task: AFi1eSDK, runnable: Runnable) = runnable.run()
    }
}
