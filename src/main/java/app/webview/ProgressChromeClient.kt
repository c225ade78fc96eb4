/*
 * Replaces the splash image with the web view once loading progress exceeds 90. Progress at or
 * below 90 changes nothing.
 */
package app.webview

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.example.thegivingmovement.MainActivity

class ProgressChromeClient(val activity: MainActivity) : WebChromeClient() {

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        if (newProgress > 90) {
            activity.binding.imgView.visibility = View.GONE
            activity.binding.webView.visibility = View.VISIBLE
        }
    }
}
