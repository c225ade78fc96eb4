/*
 * Starts MainActivity with a page URL, waits for the WebView's first load, prints it and checks
 * that the URL was loaded with the advertising id appended.
 */
package com.example.thegivingmovement

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts App and MainActivity; README's start command runs this with -Durl=<page>. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startsAndLoadsThePage() {
        // A blank property, or one still holding an unexpanded ${...} placeholder, falls back to
        // the default page.
        val url = System.getProperty("url")?.takeUnless { it.isBlank() || it.startsWith("\${") } ?: "https://webapp.example/start"
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("url", url)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        core.Env.waitFor { shadowOf(activity.binding.webView).lastLoadedUrl != null }
        val loaded = shadowOf(activity.binding.webView).lastLoadedUrl
        println("WebView loaded: $loaded")
        // Cuts the loaded URL at "advertising_id=" and drops the one separator before it, so it
        // must equal the requested URL exactly. The id must match the activity's value, and a null
        // id fails on !!.
        assertEquals(url, loaded!!.substringBeforeLast("advertising_id=").dropLast(1))
        assertEquals(activity.advertisingId!!, android.net.Uri.parse(loaded).getQueryParameter("advertising_id"))
    }
}
