/*
 * Starts MainActivity under Robolectric and checks the WebView shell around it. The checks cover
 * the page that loads first, with the advertising id appended as a query parameter, and AppsFlyer
 * deep-link handling. They also cover back presses against the WebView history and the web view
 * becoming visible on progress. Each test goes through start, which waits for the first load. When
 * a later load matters, a test waits again with waitForLoad, passing the previous URL so that an
 * earlier load is not mistaken for the new one.
 */
package app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLink
import com.appsflyer.deeplink.DeepLinkResult
import com.example.thegivingmovement.MainActivity
import core.Env
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** MainActivity as App and Robolectric start it: page load, deep links, back press, progress. */
@RunWith(RobolectricTestRunner::class)
class WebViewShellTest {

    /**
     * Builds the launch intent and sets the url extra only when one is given. A deep link turns it
     * into a VIEW intent with the data URI and the BROWSABLE category. setup() drives the activity
     * to resumed, and the helper returns after the first load.
     */
    private fun start(url: String? = "https://webapp.example/start", deepLink: String? = null): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        if (url != null) intent.putExtra("url", url)
        if (deepLink != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(deepLink)).addCategory(Intent.CATEGORY_BROWSABLE)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitForLoad(activity, null)
        return activity
    }

    private fun waitForLoad(activity: MainActivity, previous: String?): String? {
        // Waits until a URL other than previous has loaded. Env.waitFor gives up silently after
        // five seconds, so the returned URL can still be null or equal to previous, and the
        // caller's assertion then fails.
        Env.waitFor { shadowOf(activity.binding.webView).lastLoadedUrl.let { it != null && it != previous } }
        return shadowOf(activity.binding.webView).lastLoadedUrl
    }

    /**
     * Reads the advertising id the app stored, which the tests compare with the query parameter
     * appended to loaded URLs.
     */
    private fun adId() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("ads_stand_in", Context.MODE_PRIVATE).getString("advertising_id", null)

    @Test
    fun loadsPageWithoutIdWhenAdsServiceFails() {
        // Putting an int under the string key makes the id lookup fail, so the activity has no
        // advertising id and loads the start URL with no query added.
        RuntimeEnvironment.getApplication().getSharedPreferences("ads_stand_in", Context.MODE_PRIVATE)
            .edit().putInt("advertising_id", 1).commit()
        val activity = start()
        assertEquals(null, activity.advertisingId)
        assertEquals("https://webapp.example/start", shadowOf(activity.binding.webView).lastLoadedUrl)
    }

    @Test
    fun openingDeepLinkIsLoggedAndEndsOnItsPage() {
        val activity = start(url = null, deepLink = "https://webapp.example/promo")
        // Resolving the same intent without its component checks that the manifest filter routes
        // the browsable link to MainActivity.
        val resolved = activity.packageManager.resolveActivity(Intent(activity.intent).setComponent(null), 0)
        assertEquals(MainActivity::class.java.name, resolved!!.activityInfo.name)
        // The first load may not be the deep-link page, so the test waits until "promo" appears.
        Env.waitFor { shadowOf(activity.binding.webView).lastLoadedUrl!!.contains("promo") }
        assertEquals("https://webapp.example/promo?advertising_id=${adId()}", shadowOf(activity.binding.webView).lastLoadedUrl)
        assertEquals("deep_link_opened" to mapOf("url" to "https://webapp.example/promo"), AppsFlyerLib.getInstance().loggedEvents.last())
        // Draining the SDK's task queue lets the tracked deep_link_opened event be written, and
        // exactly one data point must mention it.
        val instance = core.internal.SdkHolder.defaultInstance!!.also { Env.drain(it) }
        assertEquals(1L, android.database.DatabaseUtils.queryNumEntries(Env.db(instance), "DATAPOINTS", "details LIKE ?", arrayOf("%deep_link_opened%")))
    }

    @Test
    fun missingDeepLinkIsSkippedAndNullValueLoadsDefaultPage() {
        val activity = start()
        val events = AppsFlyerLib.getInstance().loggedEvents.size
        // A result with no deep link logs no event; a deep link with a null value loads the site
        // root with the id appended.
        AppsFlyerLib.getInstance().deepLinkListener!!.onDeepLinking(DeepLinkResult(null))
        assertEquals(events, AppsFlyerLib.getInstance().loggedEvents.size)
        AppsFlyerLib.getInstance().deepLinkListener!!.onDeepLinking(DeepLinkResult(DeepLink(null)))
        val loaded = waitForLoad(activity, "https://webapp.example/start?advertising_id=${adId()}")
        assertEquals("https://webapp.example/?advertising_id=${adId()}", loaded)
    }

    @Test
    fun backPressGoesBackInHistory() {
        val activity = start()
        // With two history entries, a back press calls goBack once and the activity keeps running;
        // with history cleared, it finishes.
        shadowOf(activity.binding.webView).pushEntryToHistory("https://webapp.example/a")
        shadowOf(activity.binding.webView).pushEntryToHistory("https://webapp.example/b")
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertEquals(1, shadowOf(activity.binding.webView).goBackInvocations)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backPressWithoutHistoryFinishes() {
        val activity = start()
        activity.binding.webView.clearHistory()
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun progressShowsWebView() {
        val activity = start()
        // Progress 95 hides the image view and shows the web view.
        shadowOf(activity.binding.webView).webChromeClient!!.onProgressChanged(activity.binding.webView, 95)
        assertEquals(View.GONE, activity.binding.imgView.visibility)
        assertEquals(View.VISIBLE, activity.binding.webView.visibility)
    }
}
