package com.example.thegivingmovement

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import com.example.thegivingmovement.databinding.ActivityMainBinding
import app.manager.ExecutorHolder
import app.tasks2.TaskRunnable
import app.webview.MainActivityCallback
import app.webview.ProgressChromeClient
import app.webview.fetchAdvertisingId
import com.appsflyer.AppsFlyerLib
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Shows the web app; the "url" extra picks the start page and a deep link in the opening intent the page shown.
 */
class MainActivity : Activity() {

    lateinit var binding: ActivityMainBinding

    var advertisingId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        binding = ActivityMainBinding(findViewById<WebView>(R.id.webView)!!, findViewById<ImageView>(R.id.imgView)!!)
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.webChromeClient = ProgressChromeClient(this)
        (application as App).deepLinkListener = MainActivityCallback(this, 1)
        val url = intent.getStringExtra("url")
        // A deep link in the opening intent is handed on after the start page is queued, so its page loads last.
        CoroutineScope(Dispatchers.IO).launch {
            fetchAdvertisingId(this@MainActivity, url)
            AppsFlyerLib.getInstance().performOnDeepLinking(intent, this@MainActivity)
        }
    }

    /** Loads url on the main thread, with the advertising id as a query parameter once it is known. */
    fun loadPageWithTracking(url: String) {
        val page = Ref.ObjectRef<String>()
        val id = advertisingId
        page.element = if (id == null) url else Uri.parse(url).buildUpon().appendQueryParameter("advertising_id", id).build().toString()
        ExecutorHolder.mainHandler.post(TaskRunnable(14, this, page))
    }

    @Deprecated("Back presses go through MainActivityCallback")
    override fun onBackPressed() = MainActivityCallback(this, 0).invoke(null)
}
