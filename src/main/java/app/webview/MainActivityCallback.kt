/*
 * Acts as a callback bound to the activity, with the variant choosing its action. It either steps
 * the web view back or loads a URL passed as the argument, with tracking.
 */
package app.webview

import com.example.thegivingmovement.MainActivity

// Variant 0 handles the back press; any other variant loads the given URL
class MainActivityCallback(val activity: MainActivity, val variant: Int) :
    (Any?) -> Unit {

    override fun invoke(arg: Any?) {
        when (variant) {
            0 -> {
                // Goes back through the web history first and finishes the activity only once no
                // history remains.
                if (activity.binding.webView.canGoBack()) {
                    activity.binding.webView.goBack()
                } else {
                    activity.finish()
                }
            }
            else -> {
                // The argument must be a String or null. A null argument loads the default
                // address.
                val url = arg as String?

                val finalUrl =
                    url ?: "https://webapp.example/"

                activity.loadPageWithTracking(finalUrl)
            }
        }
    }
}
