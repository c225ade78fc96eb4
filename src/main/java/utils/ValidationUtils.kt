/*
 * Static checks for an instance, plus main-thread helpers. Each of the three enable checks has a
 * different source: the synced remote config and app id, the stored "sdk_enabled" flag, or the
 * stored tracking flag together with the init-config opt-out.
 */
package utils

import android.content.Context
import android.os.Looper
import app.manager.ExecutorHolder
import app.sdk.FontApplier
import core.internal.SdkComponents
import model.SdkInstance

object ValidationUtils {

    /** True for a debuggable build; App sets it at start. */
    @JvmField
    var isDevelopmentMode = false

    /**
     * False when the server config disables the SDK, or when the app id is empty or whitespace.
     */
    @JvmStatic
    fun isSdkEnabled(sdkInstance: SdkInstance) = sdkInstance.remoteConfig.isEnabled && sdkInstance.initConfig.appId.isNotBlank()

    /** Storage and network calls are allowed while the stored SDK state is enabled. */
    @JvmStatic
    fun isApiCallEnabled(sdkInstance: SdkInstance, context: Context) =
        SdkComponents.getRepository(sdkInstance, context).localRepository.isSdkEnabled()

    /**
     * Both conditions must hold. The stored flag defaults to true, so only a stored false or an
     * opt-out blocks tracking.
     */
    @JvmStatic
    fun isDataTrackingAllowed(sdkInstance: SdkInstance, context: Context): Boolean {
        val repository = SdkComponents.getRepository(sdkInstance, context).localRepository
        return repository.getTrackingConfig().isEnabled && !repository.getPrivacyConfig().isOptedOut
    }

    /**
     * On a thread without a looper, myLooper is null, so the result is false.
     */
    @JvmStatic
    fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()

    @JvmStatic
    fun runOnMainThread(block: () -> Any) {
        // The block is always posted, so it runs later even when the caller is already on the main
        // thread.
        ExecutorHolder.mainHandler.post { block() }
    }

    /**
     * Builds the FontApplier with the application context, not the context that was passed in.
     */
    @JvmStatic
    fun create(context: Context) = FontApplier(context.applicationContext)
}
