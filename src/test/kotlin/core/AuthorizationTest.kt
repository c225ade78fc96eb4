/*
 * Drives DeviceAuthorizationHandler against a FakeServer. The tests cover token fetching and
 * caching, refetching when a caller's token matches the cached one, retry scheduling after a
 * rejected request, device verification and the reset on app background. Each handler is built
 * over the shared SDK instance with authorization switched on in its request config. stop resets
 * the global development-mode flag that some tests set and shuts the server down.
 */
package core

import app.config.NetworkAuthorizationConfig
import app.config.NetworkRequestConfig
import core.authorization.DeviceAuthorizationHandler
import model.SdkInstance
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import utils.ValidationUtils

@RunWith(RobolectricTestRunner::class)
class AuthorizationTest {
    /**
     * Each test gets a new server, bound to a free local port.
     */
    private val server = FakeServer()

    @After
    fun stop() {
        ValidationUtils.isDevelopmentMode = false
        server.close()
    }

    private fun handler(instance: SdkInstance = Env.instance(server)): DeviceAuthorizationHandler {
        // Authorization is enabled on the instance before the handler is created.
        instance.initConfig.networkRequestConfig = NetworkRequestConfig(NetworkAuthorizationConfig(true))
        return DeviceAuthorizationHandler(Env.app, instance)
    }

    @Test
    fun getTokenFetchesOnceAndCachesTheToken() {
        server.replies["/v1/sdk/authorize"] = 200 to """{"token":"t1"}"""
        val handler = handler()
        assertEquals("t1", handler.getToken())
        assertEquals(false, handler.tokenFetchInProgress.value)
        assertEquals("t1", handler.getToken())
        // The second getToken is answered from the cache, so only one authorize request reaches
        // the server.
        assertEquals(listOf("/v1/sdk/authorize"), server.paths())
    }

    @Test
    fun authorizeDeviceIfRequiredFetchesOnlyForTheCachedToken() {
        server.replies["/v1/sdk/authorize"] = 200 to """{"token":"t2"}"""
        val handler = handler()
        // With t1 cached, a caller holding "old" gets t1 back and no request is made. A caller
        // holding t1 triggers a fetch, and the handler returns and caches t2.
        handler.token = "t1"
        assertEquals("t1", handler.authorizeDeviceIfRequired("old"))
        assertTrue(server.paths().isEmpty())
        assertEquals("t2", handler.authorizeDeviceIfRequired("t1"))
        assertEquals("t2", handler.token)
    }

    @Test
    fun authorizationFailureSchedulesRetryAndResetClearsIt() {
        ValidationUtils.isDevelopmentMode = true
        // A 401 reply leaves the token null, sets retryCount to 1 and creates a scheduler. The
        // scheduler is captured before the reset, which zeroes the count and shuts that scheduler
        // down.
        server.replies["/v1/sdk/authorize"] = 401 to "{}"
        val handler = handler()
        assertNull(handler.getToken())
        assertEquals(1, handler.retryCount.value)
        val scheduler = handler.scheduler!!

        handler.resetAuthorizationState()
        assertEquals(0, handler.retryCount.value)
        assertTrue(scheduler.isShutdown)
    }

    @Test
    fun validateDeviceVerifiesTheCachedToken() {
        ValidationUtils.isDevelopmentMode = true
        server.replies["/v1/sdk/verify"] = 200 to "{}"
        val instance = Env.instance(server)
        val handler = handler(instance)
        handler.token = "t1"
        // validateDevice runs on the instance's task queue, so the drain waits for the verify
        // request before the checks.
        handler.validateDevice()
        Env.drain(instance)
        assertEquals(listOf("/v1/sdk/verify"), server.paths())
        assertEquals(true, handler.deviceValidated.value)
    }

    @Test
    fun onAppBackgroundResetsStateButKeepsTheToken() {
        val handler = handler()
        handler.token = "t1"
        handler.deviceValidated.update(true)
        handler.retryCount.update(3)
        // The reset after onAppBackground happens off the test thread and is polled for. It clears
        // validation and retries but keeps the cached token.
        handler.onAppBackground(Env.app)
        Env.waitFor { handler.deviceValidated.value == false && handler.retryCount.value == 0 }
        assertEquals(false, handler.deviceValidated.value)
        assertEquals(0, handler.retryCount.value)
        assertEquals("t1", handler.token)
    }
}
