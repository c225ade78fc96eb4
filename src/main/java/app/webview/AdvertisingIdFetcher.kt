/*
 * Looks up the advertising ID and stores it on the activity, then loads the page. If the lookup
 * throws, the page loads anyway. A null url falls back to the default address.
 */
package app.webview

import ads.AdvertisingIdClient
import ads.AdvertisingIdInfo
import com.example.thegivingmovement.MainActivity

suspend fun fetchAdvertisingId(activity: MainActivity, url: String?) {
    try {
        val adInfo: AdvertisingIdInfo =
            AdvertisingIdClient.getAdvertisingIdInfo(activity.applicationContext)
        activity.advertisingId = adInfo.id

        activity.loadPageWithTracking(url ?: "https://webapp.example/")
    } catch (e: Exception) {
        e.printStackTrace()

        activity.loadPageWithTracking(
            url ?: "https://webapp.example/"
        )
    }
}
