/*
 * Shows an about page in a WebView on a swipe-back screen with a transparent status bar and a
 * toolbar whose up arrow goes back. Links tapped in the page open in the same WebView instead of
 * leaving the screen.
 */
package com.galdavo

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.eldevio.setTransparentStatusBar
import com.swipe_back.SwipeBackActivity
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : SwipeBackActivity() {

    private class MyBrowser : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            // Returning true after loading the URL here keeps navigation inside this WebView; a
            // null URL loads an empty string.
            view.loadUrl(url ?: "")
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        setTransparentStatusBar(this@AboutUsActivity)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // The client is set before the first load so that every link tap goes through MyBrowser.
        web_view.webViewClient = MyBrowser()
        web_view.settings.loadsImagesAutomatically = true
        web_view.settings.javaScriptEnabled = true
        web_view.scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY
        web_view.loadUrl("https://www.foodapp.example/customer/page/about-us")

    }
}
