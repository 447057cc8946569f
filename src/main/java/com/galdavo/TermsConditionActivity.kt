/*
 * Shows the terms and conditions page in a WebView with JavaScript and automatic image loading
 * enabled, and links followed from that page also open inside the WebView.
 */
package com.galdavo

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.eldevio.setTransparentStatusBar
import com.swipe_back.SwipeBackActivity
import kotlinx.android.synthetic.main.activity_terms_condition.*

class TermsConditionActivity : SwipeBackActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_terms_condition)
        setTransparentStatusBar(this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        web_view.apply {
            webViewClient = MyBrowser()
            settings.loadsImagesAutomatically = true
            settings.javaScriptEnabled = true
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            loadUrl("https://www.tastyfy.example/customer/page/terms-condition")
        }


    }

    // Keeps navigation inside this WebView. Each URL the page navigates to is loaded here, and
    // returning true tells the WebView the load is handled. A null URL loads an empty string.
    private class MyBrowser : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            view.loadUrl(url ?: "")
            return true
        }
    }
}
