/*
 * Sets up the app process. It sets the SDK globals and the default notification channel, then
 * builds and registers the SDK instance from string resources. Next it queues migration and starts
 * remote logging, device validation and push token handling. Last, it subscribes to deep links
 * through AppsFlyerLib.
 */
package com.example.thegivingmovement

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.ApplicationInfo
import android.os.Build
import androidx.lifecycle.ProcessLifecycleOwner
import app.core.MigrationContext
import app.init.config.SdkConfig
import app.tasks.RemoteLogManager
import app.tasks2.TaskRunnable
import app.webview.DeepLinkHandler
import com.appsflyer.AppsFlyerLib
import core.authorization.DeviceAuthorizationHandler
import core.internal.SdkComponents
import core.internal.SdkHolder
import fcm.FcmInstanceProvider
import model.InstanceMeta
import model.SdkInstance
import remoteconfig.RemoteConfig
import remotelog.RemoteLogSource
import utils.ValidationUtils

class App : Application() {

    val deepLinkEventName = "deep_link_opened"

    /** Set by MainActivity: loads a deep link's URL. */
    var deepLinkListener: ((Any?) -> Unit)? = null

    override fun onCreate() {
        super.onCreate()
        // Must be set first: SdkComponents.appContext is lateinit, and reading it earlier throws.
        SdkComponents.appContext = this
        // Development mode follows the build's debuggable flag.
        ValidationUtils.isDevelopmentMode = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        ProcessLifecycleOwner.init(this)
        // Notification channels exist only from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel("moe_default_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }

        val config = SdkConfig()
        config.appId = getString(R.string.app_id)
        config.baseUrl = getString(R.string.api_base_url)
        val instance = SdkInstance(InstanceMeta(config.appId, true, false), config, RemoteConfig())
        // Registered before the steps below so they can find the instance through SdkHolder.
        SdkHolder.addInstance(instance)
        instance.taskHandler.execute(TaskRunnable(16, MigrationContext(this, config), instance))
        RemoteLogManager.postRemoteLoggerSetup(this, instance, RemoteLogSource.STORED_CONFIG)
        DeviceAuthorizationHandler(this, instance).apply {
            // Listeners are registered before validation runs.
            initialiseListeners()
            validateDevice()
        }
        FcmInstanceProvider.getController(instance).processToken(this)

        val appsFlyer = AppsFlyerLib.getInstance()
        // Uses the same app_id resource as the SDK config.
        appsFlyer.init(getString(R.string.app_id), this)
        // Deep link results go to DeepLinkHandler, which holds the app.
        appsFlyer.subscribeForDeepLink(DeepLinkHandler(appsFlyer, this))
    }
}
