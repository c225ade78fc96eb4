/*
 * Tracks events and attributes through the SDK controller and checks the rows they leave in the
 * DATAPOINTS and BATCH_DATA tables. Runnables submitted to the instance's task handler then send
 * those rows to a FakeServer as report batches. A successful report removes the rows, while a
 * failed one keeps the batch with a retry count. Other tests cover attribute deduplication, stale
 * config sync and lifecycle observer registration.
 */
package core

import app.tasks.DispatchRunnable
import app.tasks.FlushRunnable
import core.data.DataBackgroundTask
import core.internal.SdkComponents
import model.Attribute
import model.AttributeType
import model.DataTrackingHandler
import observer.ApplicationLifecycleObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import properties.EventProperties
import sync.TriggerPoint
import androidx.lifecycle.ProcessLifecycleOwner

@RunWith(RobolectricTestRunner::class)
class DataTrackingTest {
    private val server = FakeServer()

    @After
    fun stop() = server.close()

    @Test
    fun trackEventIsStoredThenFlushSendsItAsABatch() {
        val instance = Env.instance(server)
        server.replies["/v2/sdk/report"] = 200 to "{}"
        // The data point is written before trackEvent returns, so the count is checked at once.
        SdkComponents.controllerFor(instance).trackEvent(Env.app, "donate", EventProperties().addAttribute(5, "amount"))
        assertEquals(1, Env.count(instance, "DATAPOINTS"))

        // get() blocks until the flush has sent the batch.
        instance.taskHandler.submit(FlushRunnable(instance, Env.app)).get()

        val report = server.requests.single { it.first == "/v2/sdk/report" }.second
        // The report carries the event and the periodic-flush trigger. After a successful reply,
        // both the data point and the batch rows are gone.
        assertTrue(report, report.contains("donate") && report.contains("APP_FOREGROUND_PERIODIC_FLUSH"))
        assertEquals(0, Env.count(instance, "DATAPOINTS"))
        assertEquals(0, Env.count(instance, "BATCH_DATA"))
    }

    @Test
    fun supportedArrayAttributesAreStoredAsJsonArraysOthersAreSkipped() {
        val instance = Env.instance(server)
        // The string array is stored as a JSON array; the Boolean array attribute is dropped, so
        // its key is absent from the details.
        val properties = EventProperties().addAttribute(arrayOf("x", "y"), "tags").addAttribute(arrayOf(true), "flags")
        SdkComponents.controllerFor(instance).trackEvent(Env.app, "tagged", properties)
        val details = Env.db(instance).rawQuery("SELECT details FROM DATAPOINTS WHERE details LIKE ?", arrayOf("%tagged%"))
            .use { it.moveToFirst(); it.getString(0) }
        assertTrue(details, details.contains("""["x","y"]""") && !details.contains("flags"))
    }

    @Test
    fun trackEventIsDroppedWhenTrackingIsDisallowed() {
        val instance = Env.instance(server)
        SdkComponents.getRepository(instance, Env.app).setTrackingEnabled(false)
        SdkComponents.controllerFor(instance).trackEvent(Env.app, "donate", EventProperties())
        assertEquals(0, Env.count(instance, "DATAPOINTS"))
    }

    @Test
    fun failedReportKeepsTheBatchForRetry() {
        val instance = Env.instance(server)
        // A 500 reply to the background dispatch leaves the batch in BATCH_DATA with retry_count
        // 1, after exactly one request.
        server.replies["/v2/sdk/report"] = 500 to "{}"
        SdkComponents.controllerFor(instance).trackEvent(Env.app, "donate", EventProperties())
        instance.taskHandler.submit(DispatchRunnable(instance, Env.app, TriggerPoint.APP_BACKGROUND, 10)).get()

        assertEquals(listOf("/v2/sdk/report"), server.paths())
        Env.db(instance).rawQuery("SELECT retry_count FROM BATCH_DATA", null).use {
            assertTrue(it.moveToFirst())
            assertEquals(1, it.getInt(0))
        }
    }

    @Test
    fun deviceAttributeIsTrackedOnceUntilItChanges() {
        val instance = Env.instance(server)
        val component = DataTrackingHandler(instance)
        // The same device attribute tracked twice gives one data point. A changed value gives a
        // second data point and replaces the stored value.
        DataBackgroundTask(component, Env.app, Attribute("gaid", "abc", AttributeType.DEVICE), false).run()
        DataBackgroundTask(component, Env.app, Attribute("gaid", "abc", AttributeType.DEVICE), false).run()
        assertEquals(1, Env.count(instance, "DATAPOINTS"))
        assertEquals("abc", SdkComponents.getRepository(instance, Env.app).getDeviceAttribute("gaid")!!.value)

        DataBackgroundTask(component, Env.app, Attribute("gaid", "xyz", AttributeType.DEVICE), false).run()
        assertEquals(2, Env.count(instance, "DATAPOINTS"))
        assertEquals("xyz", SdkComponents.getRepository(instance, Env.app).getDeviceAttribute("gaid")!!.value)
    }

    @Test
    fun syncConfigIfStaleSyncsOnlyWhenStale() {
        val instance = Env.instance(server)
        server.replies["/v3/sdkconfig"] = 200 to """{"enabled":true,"sync_interval":7200}"""
        val controller = SdkComponents.controllerFor(instance)
        // A sync time of now is fresh under a 60-second threshold, so nothing is requested. Time 0
        // is stale, and the reply's 7200 interval is applied.
        SdkComponents.getRepository(instance, Env.app).storeConfigSyncTime(System.currentTimeMillis())
        controller.syncConfigIfStale(Env.app, 60_000)
        Env.drain(instance)
        assertTrue(server.paths().isEmpty())

        SdkComponents.getRepository(instance, Env.app).storeConfigSyncTime(0L)
        controller.syncConfigIfStale(Env.app, 60_000)
        Env.drain(instance)
        assertEquals(listOf("/v3/sdkconfig"), server.paths())
        assertEquals(7200L, instance.remoteConfig.syncConfig.syncInterval)
    }

    @Test
    fun addObserverRegistersTheLifecycleObserverOnce() {
        val instance = Env.instance(server)
        val controller = SdkComponents.controllerFor(instance)
        controller.addObserver(Env.app)
        controller.addObserver(Env.app)
        // The main looper is idled so that any registration posted there has run. The registered
        // observers are then read through reflection, and exactly one may belong to this instance.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        val field = ProcessLifecycleOwner::class.java.getDeclaredField("observers").apply { isAccessible = true }
        val observers = (field.get(ProcessLifecycleOwner.get()) as Map<*, *>).keys
        assertEquals(1, observers.count { it is ApplicationLifecycleObserver && it.sdkInstance === instance })
    }
}
