package com.example.thegivingmovement.databinding

import android.webkit.WebView
import android.widget.ImageView

/** The views of activity_main, as view binding would generate them. */
class ActivityMainBinding(val webView: WebView, val imgView: ImageView)
