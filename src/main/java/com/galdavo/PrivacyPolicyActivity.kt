/*
 * Shows a privacy policy web page in a WebView with JavaScript and automatic image loading turned
 * on, below a toolbar whose back arrow calls onBackPressed. A nested WebViewClient keeps every
 * link the user follows inside the same WebView, so links do not open in another app.
 */
package com.galdavo

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.eldevio.setTransparentStatusBar
import com.swipe_back.SwipeBackActivity

class PrivacyPolicyActivity : SwipeBackActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        setTransparentStatusBar(this@PrivacyPolicyActivity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        findViewById<WebView>(R.id.web_view).webViewClient = MyBrowser()
        findViewById<WebView>(R.id.web_view).settings.loadsImagesAutomatically = true
        findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.web_view).scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        findViewById<WebView>(R.id.web_view).loadUrl("https://www.foodorder.example/customer/page/privacy-policy")
    }

    private class MyBrowser : WebViewClient() {
        /**
         * Returning true tells the WebView that this client has handled the navigation itself. A
         * null URL is loaded as an empty string.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            view.loadUrl(url.orEmpty())
            return true
        }
    }
}
