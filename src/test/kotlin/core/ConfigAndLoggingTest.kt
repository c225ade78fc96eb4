/*
 * Checks config serialization, remote-log setup and the compliance and tracking tasks against the
 * shared SDK instance and a FakeServer. A config sync or a stored log config leads to a remote log
 * adapter. Logs written after that are sent on the next foreground flush. Several SDK tasks run on
 * the instance's task queue, so tests drain it before asserting. The last test pins small
 * DataUtils rules with worked values.
 */
package core

import app.config.ConfigType
import app.datacenter.DataCenter
import app.init.config.InitConfigSerializer
import app.init.config.SdkConfig
import app.tasks.RemoteLogAdapter
import app.tasks.RemoteLogManager
import core.data.ByteToHexFormatter
import core.data.DataUtils
import core.internal.ApplicationLifecycleHandler
import core.internal.ComplianceTask
import core.internal.GaidTrackingTask
import core.internal.SdkComponents
import kotlinx.serialization.json.Json
import model.AttributeType
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import remotelog.RemoteLogConfig
import remotelog.RemoteLogSource
import storage.ComponentRegistry

@RunWith(RobolectricTestRunner::class)
class ConfigAndLoggingTest {
    private val server = FakeServer()

    @After
    fun stop() = server.close()

    @Test
    fun initConfigSerializerOmitsDefaultsAndKeepsSetFields() {
        // appId is written even at its default, while every other default field is left out.
        assertEquals("""{"appId":""}""", Json.encodeToString(InitConfigSerializer, SdkConfig()))
        val config = SdkConfig().apply { appId = "app"; dataCenter = DataCenter.DATA_CENTER_2; integrationPartner = ConfigType.SEGMENT }
        val json = Json.encodeToString(InitConfigSerializer, config)
        assertEquals("""{"appId":"app","dataCenter":"DATA_CENTER_2","integrationPartner":"SEGMENT"}""", json)
        // Decoding restores the three set fields and leaves dataSync at its default value.
        val back = Json.decodeFromString(InitConfigSerializer, json)
        assertEquals(listOf<Any?>("app", DataCenter.DATA_CENTER_2, ConfigType.SEGMENT, SdkConfig().dataSync),
            listOf(back.appId, back.dataCenter, back.integrationPartner, back.dataSync))
    }

    @Test
    fun syncedConfigSetsUpRemoteLoggingAndForegroundFlushSendsLogs() {
        val instance = Env.instance(server)
        server.replies["/v3/sdkconfig"] = 200 to """{"remote_logging":true,"log_level":4}"""
        server.replies["/v1/sdk/logs"] = 200 to "{}"
        // A threshold of 0 makes the sync run. It is drained twice so that work queued while the
        // first drain ran has finished as well.
        SdkComponents.controllerFor(instance).syncConfigIfStale(Env.app, 0)
        Env.drain(instance)
        Env.drain(instance)
        assertTrue(instance.logger.adapters.any { it is RemoteLogAdapter })
        assertTrue(SdkComponents.getRepository(instance, Env.app).localRepository.getLogConfig().isEnabled)

        // A level-3 message goes to the remote adapter; the foreground flush sends it in a
        // /v1/sdk/logs request body.
        instance.logger.log(3) { "hello remote" }
        RemoteLogManager.onAppForeground(Env.app)
        Env.drain(instance)
        assertTrue(server.requests.any { it.first == "/v1/sdk/logs" && it.second.contains("hello remote") })
    }

    @Test
    fun storedLogConfigIsRestoredOnlyUntilItExpires() {
        val instance = Env.instance(server)
        val repository = SdkComponents.getRepository(instance, Env.app)
        val before = instance.remoteConfig
        // A stored config whose expiry lies one second in the past is not applied, so remoteConfig
        // stays the same object.
        repository.storeLogConfig(RemoteLogConfig(2, true, System.currentTimeMillis() - 1000))
        RemoteLogManager.syncRemoteConfig(instance, Env.app)
        assertSame(before, instance.remoteConfig)

        // With -1L as the expiry, setup from the stored config applies level 2 with logging
        // enabled.
        repository.storeLogConfig(RemoteLogConfig(2, true, -1L))
        RemoteLogManager.postRemoteLoggerSetup(Env.app, instance, RemoteLogSource.STORED_CONFIG)
        Env.drain(instance)
        assertEquals(2 to true, instance.remoteConfig.logConfig.level to instance.remoteConfig.logConfig.isEnabled)
    }

    @Test
    fun complianceTasksClearDataAndDisableTracking() {
        val instance = Env.instance(server)
        val helper = ApplicationLifecycleHandler(instance, 1)
        val prefs = ComponentRegistry.of(instance, Env.app).preferences
        SdkComponents.getRepository(instance, Env.app).addDataPoint(app.entity.DataPointEntity(-1L, 1L, "{}"))
        prefs.putLong("last_sync_time", 5L)
        // The argument order picks the task. Helper first deletes the data points and resets
        // last_sync_time to 0; context first turns tracking off.
        ComplianceTask(helper, Env.app).run()
        assertEquals(0, Env.count(instance, "DATAPOINTS"))
        assertEquals(0L, prefs.getLong("last_sync_time", -1L))

        ComplianceTask(Env.app, helper).run()
        assertFalse(DataUtils.isTrackingAllowed(instance, Env.app))
    }

    @Test
    fun gaidTrackingTaskStoresTheFlagOnlyWhileTrackingIsAllowed() {
        val instance = Env.instance(server)
        val helper = ApplicationLifecycleHandler(instance, 1)
        val prefs = ComponentRegistry.of(instance, Env.app).preferences
        // The GAID flag is stored while tracking is allowed. After the flag is removed and
        // tracking is disabled, the task stores nothing.
        GaidTrackingTask(Env.app, helper, 0).run()
        assertTrue(prefs.getBoolean("is_gaid_tracking_enabled", false))

        prefs.remove("is_gaid_tracking_enabled")
        SdkComponents.getRepository(instance, Env.app).setTrackingEnabled(false)
        GaidTrackingTask(Env.app, helper, 0).run()
        assertFalse(prefs.getBoolean("is_gaid_tracking_enabled", false))
    }

    @Test
    fun dataUtilsRules() {
        assertEquals(AttributeType.GENERAL, DataUtils.attributeTypeOf("x"))
        // "a" takes one UTF-8 byte and "é" takes two, giving 3.
        assertEquals(3, DataUtils.utf8Length("aé"))
        val instance = Env.instance()
        instance.remoteConfig = instance.remoteConfig.copy(syncConfig = app.config.DataSyncConfig(9000))
        // With a single instance whose sync interval is 9000, the maximum is 9000.
        assertEquals(9000L, DataUtils.maxSyncInterval(linkedMapOf("a" to instance)))
        // Int arrays count as primitive arrays while Boolean arrays do not. Arrays of strings or
        // JSONObjects are supported values, but Boolean arrays and a plain string are not.
        assertTrue(DataUtils.isPrimitiveArray(IntArray(1)))
        assertFalse(DataUtils.isPrimitiveArray(BooleanArray(1)))
        assertTrue(DataUtils.isSupportedAttributeValue(arrayOf("a")))
        assertTrue(DataUtils.isSupportedAttributeValue(arrayOf(JSONObject())))
        assertFalse(DataUtils.isSupportedAttributeValue(arrayOf(true)))
        assertFalse(DataUtils.isSupportedAttributeValue("plain"))
        // Each byte becomes two lowercase hex digits: 10 gives "0a" and -1 gives "ff".
        assertEquals("0aff", byteArrayOf(10, -1).joinToString("", transform = ByteToHexFormatter.HEX_FORMAT))
    }
}
