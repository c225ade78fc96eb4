/*
 * Keeps process-wide registries of each SDK instance's parts. One SdkComponent and one
 * CoreController are made per instance on first request, under a lock, beside the app context and
 * the per-app in-memory cache. SdkHolder records every added instance by id and which instance is
 * the default. ConfigSyncTask syncs the remote config and then sets up remote logging.
 */
package core.internal

import android.content.Context
import android.os.Bundle
import app.push.campaign.PushCampaignManager
import app.tasks.RemoteLogManager
import core.cache.CacheEntry
import core.repository.SdkComponent
import model.SdkInstance
import remotelog.RemoteLogSource
import reset.DataResetHandler
import storage.ComponentRegistry
import sync.DataSyncHandler
import java.util.IdentityHashMap

/**
 * Hands out the per-instance parts of the SDK, creating each once.
 */
object SdkComponents {

    /** The application context, set when the app starts. */
    @JvmStatic
    lateinit var appContext: Context

    /**
     * A plain HashMap; cacheLock is a bare object that serves only as a monitor.
     */
    val cacheInstances = HashMap<String, CacheEntry>()
    val cacheLock = Any()

    /**
     * Keyed by identity, like the other per-instance caches.
     */
    private val repositories = IdentityHashMap<SdkInstance, SdkComponent>()
    private val controllers = IdentityHashMap<SdkInstance, CoreController>()

    @JvmStatic
    fun getRepository(sdkInstance: SdkInstance, context: Context): SdkComponent = synchronized(repositories) {
        // Only the application context is stored, so a passed activity is not retained.
        repositories.getOrPut(sdkInstance) { SdkComponent(context.applicationContext, sdkInstance) }
    }

    /**
     * Like getComponents, returns the same cached SdkComponent as getRepository.
     */
    @JvmStatic
    fun getSdkComponent(sdkInstance: SdkInstance, context: Context) = getRepository(sdkInstance, context)

    @JvmStatic
    fun getComponents(sdkInstance: SdkInstance, context: Context) = getRepository(sdkInstance, context)

    @JvmStatic
    fun getInboxStorage(sdkInstance: SdkInstance, context: Context) = ComponentRegistry.of(sdkInstance, context)

    /**
     * Returns a new handler on each call, as getDataResetHandler does.
     */
    @JvmStatic
    fun getSyncHandler(sdkInstance: SdkInstance) = DataSyncHandler(sdkInstance)

    @JvmStatic
    fun getDataResetHandler(sdkInstance: SdkInstance, context: Context) = DataResetHandler(sdkInstance, context)

    @JvmStatic
    internal fun controllerFor(sdkInstance: SdkInstance): CoreController = synchronized(controllers) {
        controllers.getOrPut(sdkInstance) { CoreController(sdkInstance) }
    }
}

/**
 * The default instance and every instance the app has initialised, by instance id.
 */
object SdkHolder {
    /**
     * Volatile, so a default set on one thread is visible to readers on other threads.
     */
    @Volatile
    var defaultInstance: SdkInstance? = null

    /**
     * Keeps insertion order; adding an id already present replaces the earlier instance in its old
     * position.
     */
    val instances = LinkedHashMap<String, SdkInstance>()

    fun addInstance(sdkInstance: SdkInstance) {
        sdkInstance.logger.log(message = LogMessage.CURRENT_INSTANCE_COUNT)
        // Only the map write holds the lock; the default assignment below does not.
        synchronized(instances) { instances[sdkInstance.instanceMeta.instanceId] = sdkInstance }
        // A later default instance replaces the earlier default.
        if (sdkInstance.instanceMeta.isDefaultInstance) {
            sdkInstance.logger.log(message = LogMessage(18))
            defaultInstance = sdkInstance
        }
        sdkInstance.logger.log(message = LogMessage.DEFAULT_INITIALISED)
    }
}

/**
 * Kind only tells the callers' roles apart; parse reads a push payload.
 */
class ApplicationLifecycleHandler(val sdkInstance: SdkInstance, val kind: Int) {
    /**
     * Creates a new PushCampaignManager on each call, passing this handler's kind.
     */
    fun parse(payload: Bundle) = PushCampaignManager(sdkInstance, kind).parse(payload)
}

class InitHandler(val sdkInstance: SdkInstance)

class ErrorLogAction(val handler: ApplicationLifecycleHandler, val kind: Int) : () -> String {
    override fun invoke(): String = "Core_LogoutHandler notifyListeners() : "
}

/** Syncs the remote config, then sets remote logging up from it; CoreController queues it when the config is stale. */
internal class ConfigSyncTask(val context: Context, val controller: CoreController) : Runnable {
    override fun run() {
        // Remote logging is set up again only when syncConfig returns true.
        if (SdkComponents.getRepository(controller.sdkInstance, context).syncConfig()) {
            RemoteLogManager.postRemoteLoggerSetup(context, controller.sdkInstance, RemoteLogSource.DEFAULT_CONFIG)
        }
    }
}
