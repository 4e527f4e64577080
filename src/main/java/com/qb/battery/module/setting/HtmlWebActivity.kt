/*
 * Sets up its WebView in initViewFlow: JavaScript on, a plain WebViewClient so navigation stays
 * inside, then the load. Back walks the WebView history before leaving, and a missing extra gives
 * an empty title or URL.
 */
package com.qb.battery.module.setting

import android.webkit.WebViewClient
import com.qb.battery.R
import com.qb.battery.module.base.BasicActivity
import kotlinx.android.synthetic.main.activity_html_web.*

/**
 * Shows the page given by the "url" extra under the "title" extra; links open in the same WebView.
 */
class HtmlWebActivity : BasicActivity() {

    override fun getLayout(): Int = R.layout.activity_html_web

    override fun initViewFlow() {
        setToolbar(intent.getStringExtra("title") ?: "")
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
