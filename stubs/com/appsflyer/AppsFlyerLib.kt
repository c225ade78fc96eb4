// Stand-in for the attribution SDK (not served by any registry here; no attribution service is rebuilt): it keeps the dev key and logged events in memory and turns an opening intent's data URI into a deep link for the subscribed listener.
package com.appsflyer

import android.content.Context
import android.content.Intent
import com.appsflyer.deeplink.DeepLink
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult

class AppsFlyerLib private constructor() {
    var devKey: String? = null
    var deepLinkListener: DeepLinkListener? = null
    val loggedEvents = mutableListOf<Pair<String, Map<String, Any?>>>()

    fun init(devKey: String, context: Context): AppsFlyerLib = apply { this.devKey = devKey }

    fun subscribeForDeepLink(listener: DeepLinkListener) {
        deepLinkListener = listener
    }

    fun logEvent(context: Context, eventName: String, values: Map<String, Any?>) {
        loggedEvents.add(eventName to values)
    }

    /** Delivers the intent's data URI to the subscribed listener, or a result without a deep link. */
    fun performOnDeepLinking(intent: Intent, context: Context) {
        deepLinkListener?.onDeepLinking(DeepLinkResult(intent.data?.let { DeepLink(it.toString()) }))
    }

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
