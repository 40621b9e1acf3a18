/*
 * Shows a payment page in a WebView, using the URL and title passed as Intent extras. Its
 * WebViewClient routes both shouldOverrideUrlLoading overloads into one private check, so reaching
 * the reward purchase callback URL returns RESULT_OK to the caller and closes the screen. A
 * progress bar is shown while each page loads and hidden when it finishes.
 */
package com.galronix.anaalaan.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.ANApiConstants
import kotlinx.android.synthetic.main.activity_an_web.*

public class ANPaymentActivity : ANBaseActivity() {

    private var title = ""
    private var url: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras leave the title empty and the url null.
        intent.getStringExtra("TITLE")?.let { title = it }
        intent.getStringExtra("URL")?.let { url = it }
        setContentView(R.layout.activity_an_web)
        initViews()
    }

    private fun initViews() {
        back.setOnClickListener {
            finish()
        }
        header_text.text = title
        loadWeb()
    }

    private fun loadWeb() {
        webView.loadUrl(url)
        webView.settings.javaScriptEnabled = true
        webView.clearCache(true)
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        webView.webViewClient = ANWebViewClient()
    }

    private inner class ANWebViewClient : WebViewClient() {
        /**
         * Older WebView versions call the string overload and newer ones the request overload;
         * both end in the same check.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            return shouldOverrideUrlLoading(url)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url.toString()
            return shouldOverrideUrlLoading(url)
        }

        // Closes with success once the purchase callback URL is reached; all other loads are blocked
        private fun shouldOverrideUrlLoading(url: String): Boolean {
            if (url == ANApiConstants.REWARD_PURCHASE_CALLBACK) {
                // Only this path sets a result; leaving through the back button finishes without
                // one, so the caller sees RESULT_CANCELED.
                setResult(RESULT_OK)
                finish()
            }
            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            web_progress.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            web_progress.visibility = View.GONE
        }

    }


}
