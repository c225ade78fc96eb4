/*
 * Runs TaskRunnable kind 16 under Robolectric against the App application. It checks that a second
 * run keeps the first activityCallbacks object, and that a SEGMENT partner leaves none registered.
 */
package app

import app.config.ConfigType
import app.core.MigrationContext
import app.init.config.SdkConfig
import app.tasks2.TaskRunnable
import com.example.thegivingmovement.App
import core.internal.SdkComponents
import model.InstanceMeta
import model.SdkInstance
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import remoteconfig.RemoteConfig

/** TaskRunnable kind 16: activity lifecycle callbacks are registered once per controller, never for SEGMENT. */
@RunWith(RobolectricTestRunner::class)
class LifecycleTaskTest {

    private fun run16(partner: ConfigType?): SdkInstance {
        val app = RuntimeEnvironment.getApplication() as App
        // The partner is null for normal registration, or SEGMENT for the skip case.
        val config = SdkConfig().apply { appId = "lifecycle_test"; integrationPartner = partner }
        // A fresh instance each run: its id is the app id, it is not the default instance, and it
        // is not a test environment.
        val instance = SdkInstance(InstanceMeta(config.appId, false, false), config, RemoteConfig())
        TaskRunnable(16, MigrationContext(app, config), instance).run()
        return instance
    }

    @Test
    fun registersCallbacksOncePerController() {
        val instance = run16(null)
        val controller = SdkComponents.controllerFor(instance)
        val first = controller.activityCallbacks
        assertNotNull(first)
        // The same instance is run again, so controllerFor returns the same controller. assertSame
        // then shows the second run did not replace the callbacks.
        TaskRunnable(16, MigrationContext(RuntimeEnvironment.getApplication(), instance.initConfig), instance).run()
        assertSame(first, controller.activityCallbacks)
    }

    @Test
    fun segmentConfigSkipsRegistration() {
        // A null activityCallbacks means registration was skipped.
        assertNull(SdkComponents.controllerFor(run16(ConfigType.SEGMENT)).activityCallbacks)
    }
}
