package app.webview

import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.example.thegivingmovement.App
import core.internal.SdkHolder
import events.EventTrackTask
import jobs.TaskItem
import properties.EventProperties

class DeepLinkHandler(
    val appsFlyer: AppsFlyerLib,
    val app: App
) : DeepLinkListener {

    override fun onDeepLinking(result: DeepLinkResult) {
        // Without a deep link (none in the intent, or the lookup failed) there is nothing to open
        if (result.deepLink == null) return
        appsFlyer.logEvent(
            app,
            app.deepLinkEventName,
            mapOf("url" to result.deepLink.deepLinkValue)
        )

        val properties = EventProperties().apply {
            addAttribute(result.deepLink.deepLinkValue, "url")
        }
        val eventName = app.deepLinkEventName

        // Queues the event on the default SDK instance, if one has been initialised
        val instance = SdkHolder.defaultInstance
        if (instance != null) {
            val job = TaskItem("TRACK_EVENT", false, EventTrackTask(instance, app, eventName, properties, 0))
            instance.taskHandler.execute(job)
        }

        app.deepLinkListener?.invoke(result.deepLink.deepLinkValue)
    }
}
