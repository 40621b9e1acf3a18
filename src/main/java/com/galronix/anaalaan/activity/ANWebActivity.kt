/*
 * Displays a web page under a titled header, taking the title and address from the launching
 * intent's "TITLE" and "URL" extras. onCreate reads the extras before inflating the layout, then
 * initViews wires the back button and header and calls loadWeb. loadWeb configures the WebView and
 * installs an inner client that shows the progress bar when a page starts and hides it when the
 * page finishes.
 */
package com.galronix.anaalaan.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.galronix.anaalaan.R
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView

/**
 * This activity is to show  web view information
 */
class ANWebActivity : ANBaseActivity() {

    private var title: String = ""
    private var url: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra leaves the default, an empty title or a null url.
        intent.getStringExtra("TITLE")?.let { title = it }
        intent.getStringExtra("URL")?.let { url = it }
        setContentView(R.layout.activity_an_web)
        initViews()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).text = title
        loadWeb()
    }

    private fun loadWeb() {
        findViewById<WebView>(R.id.webView).loadUrl(url)
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).clearCache(true)
        findViewById<WebView>(R.id.webView).setBackgroundColor(ContextCompat.getColor(this,R.color.white))
        // With a client installed, links the user follows load inside this WebView rather than
        // being handed to a browser.
        findViewById<WebView>(R.id.webView).webViewClient = ANWebViewClient()
    }

    /**
     * Declared inner so its callbacks can call the activity's findViewById.
     */
    private inner class ANWebViewClient : android.webkit.WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            findViewById<ProgressBar>(R.id.web_progress).visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            findViewById<ProgressBar>(R.id.web_progress).visibility = View.GONE
        }
    }
}
