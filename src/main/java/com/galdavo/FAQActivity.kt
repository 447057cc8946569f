/*
 * Displays a remote FAQ web page in a WebView below a toolbar whose up button goes back, and keeps
 * the links the page follows inside the same view.
 */
package com.galdavo

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.meldeto.FAQAdapter
import com.eldevio.setTransparentStatusBar
import com.swipe_back.SwipeBackActivity
import kotlinx.android.synthetic.main.activity_faq.*

class FAQActivity : SwipeBackActivity() {

    private val adapter by lazy {
        FAQAdapter(
            this
        )
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)

        setTransparentStatusBar()
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Without a client, the WebView would hand link navigations to another app; MyBrowser
        // keeps them here.
        web_view.webViewClient= MyBrowser()
        web_view.settings.loadsImagesAutomatically=true
        web_view.settings.javaScriptEnabled=true
        web_view.scrollBarStyle= View.SCROLLBARS_INSIDE_OVERLAY
        web_view.loadUrl( "https://www.meal-order.example/customer/page/faq")
    }



    private class MyBrowser : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            // A null URL is loaded as an empty string, and returning true tells the WebView that
            // this method has handled the navigation itself.
            view.loadUrl((url ?: ""))
            return true
        }
    }
}
