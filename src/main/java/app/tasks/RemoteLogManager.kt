/*
 * Holds process-wide remote logging state: a flag for whether the global adapter and foreground
 * listener are attached, a lock, and the SDK instances that already carry a remote log adapter.
 * postRemoteLoggerSetup queues DispatchRunnable task 0. Under the lock, that task calls
 * initLogging for the default source or syncRemoteConfig for the stored source, and
 * syncRemoteConfig calls initLogging when the stored config is still valid. Once registered as a
 * listener, onAppForeground queues a FlushRunnable for each registered instance with remote
 * logging enabled.
 */
package app.tasks

import android.content.Context
import applifecycle.ForegroundListeners
import app.config.EncryptionSettings as LogConfig
import core.CoreInstanceProvider
import core.internal.SdkHolder as SdkInstanceRegistry
import listeners.AppForegroundListener
import model.SdkInstance
import remoteconfig.RemoteConfig
import remotelog.RemoteLogSource
import app.tasks.Logger

object RemoteLogManager : AppForegroundListener {

    /**
     * Set once the listener and global adapter are added; nothing here resets it.
     */
    @JvmField
    var loggerAttached: Boolean = false

    /**
     * Guards DispatchRunnable task 0. initLogging takes no lock itself, so direct callers get no
     * such serialisation.
     */
    @JvmField
    val lock = Any()

    /**
     * A present entry means that instance already has a RemoteLogAdapter; the map keeps insertion
     * order.
     */
    @JvmField
    val initializedInstances = LinkedHashMap<SdkInstance, Boolean>()

    /**
     * Builds FlushRunnable with the Context first, which selects its task 0 (run pending tasks),
     * not the periodic flush.
     */
    override fun onAppForeground(context: Context) {
        SdkInstanceRegistry.instances.values.forEach {
            if (it.remoteConfig.logConfig.isEnabled) {
                it.taskHandler.submit(
                    FlushRunnable(
                        context,
                        it
                    )
                )
            }
        }
    }

    fun initLogging(sdkInstance: SdkInstance, context: Context) {
        Logger.log(
            sdkInstance.logger,
            0,
            null,
            null,
            RemoteLogMessages.setupStarted,
            7
        )
        if (!loggerAttached) {
            Logger.log(
                sdkInstance.logger,
                0,
                null,
                null,
                RemoteLogMessages.registeringListener,
                7
            )
            // The flag is set even if adding the global adapter throws, so that add is not retried
            // on later calls.
            ForegroundListeners.listeners.add(this)
            val globalAdapter = GlobalLogAdapter(context)
            try {
                Logger.adapters.add(globalAdapter)
            } catch (e: Throwable) {
                // a failed adapter registration is ignored
            }
            loggerAttached = true
        }

        // Adds the per-instance adapter once. A second call for the same instance only logs the
        // start message.
        if (initializedInstances[sdkInstance] == null) {
            Logger.log(
                sdkInstance.logger,
                0,
                null,
                null,
                RemoteLogMessages.addingInstanceAdapter,
                7
            )
            val adapter = RemoteLogAdapter(context, sdkInstance)
            try {
                sdkInstance.logger.adapters.add(adapter)
            } catch (e: Throwable) {
                // a failed adapter registration is ignored
            }
            initializedInstances[sdkInstance] = true
        }
    }

    @JvmStatic
    fun postRemoteLoggerSetup(context: Context,
                              sdkInstance: SdkInstance,
                              remoteLogSource: RemoteLogSource) {
        // Runs setup on the instance's task handler, not on the calling thread.
        sdkInstance.taskHandler.execute(DispatchRunnable(sdkInstance, remoteLogSource, context, 0))
    }

    fun syncRemoteConfig(sdkInstance: SdkInstance, context: Context) {
        Logger.log(
            sdkInstance.logger,
            0,
            null,
            null,
            RemoteLogMessages.checkingStoredConfig,
            7
        )
        val storedLogConfig = CoreInstanceProvider.getRepository(sdkInstance, context).localRepository.getLogConfig()
        if (storedLogConfig.isEnabled) {
            val currentTime = System.currentTimeMillis()
            // An expiry of -1 means no expiry, as stored by task 0. For example, expiry 1000 with
            // current time 2000 skips setup.
            if (storedLogConfig.expiryTime > currentTime || storedLogConfig.expiryTime == -1L) {
                // the stored remote log config has not expired
                initLogging(sdkInstance, context)
                // After initLogging, the in-memory remote config is replaced by a copy carrying
                // the stored level marked enabled.
                sdkInstance.remoteConfig =
                    RemoteConfig.copyWithLogConfig(sdkInstance.remoteConfig, LogConfig(storedLogConfig.level, true))
            }

        }
    }
}
