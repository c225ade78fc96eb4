/*
 * Log-message suppliers for image cleanup, token listeners and server config, plus a helper that
 * drops an image from the memory cache.
 */
package app.push.handler

import app.tasks.Logger
import core.internal.ApplicationLifecycleHandler
import model.SdkInstance

/**
 * Each message is a fixed string, produced only when a logger calls the lambda.
 */
object LogMessages {
    val emptyFolderMessage: () -> String = { "RichPush_5.1.0_RichPushUtils deleteCachedImages() : Folder is blank" }
    val keepFolderMessage: () -> String = { "RichPush_5.1.0_RichPushUtils deleteCachedImages() : Campaign keeps its files" }
    val failureMessage: () -> String = { "RichPush_5.1.0_RichPushUtils deleteCachedImages() : " }
    val tokenListenerError: () -> String = { "FCM_7.2.0_FcmController notifyTokenListeners() : " }
    val tokenNotifyError: () -> String = { "FCM_7.2.0_FcmController notifyTokenListeners() : Listeners failed" }
}

internal class ServerConfigLog(val handler: ApplicationLifecycleHandler, val kind: Int) : () -> String {
    /**
     * Kind 1 gives the processing message, and any other kind gives the bare prefix.
     */
    override fun invoke(): String = when (kind) {
        1 -> "PushBase_8.3.0_PushBaseInstanceProvider processServerConfig() : Processing server config"
        else -> "PushBase_8.3.0_PushBaseInstanceProvider processServerConfig() : "
    }
}

/** Drops a campaign's large icon from the memory cache once the campaign is handled. */
internal class ImageCacheCleaner(val sdkInstance: SdkInstance) {
    /**
     * Builds a new ImageMemoryCache wrapper on every call.
     */
    fun clear(url: String) = ImageMemoryCache(sdkInstance).removeImageFromCache(url)
}

/**
 * Declares no members.
 */
class CoreEvaluator
