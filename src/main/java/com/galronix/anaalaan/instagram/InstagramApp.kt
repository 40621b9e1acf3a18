package com.galronix.anaalaan.instagram

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Instagram sign-in (OAuth 2 authorization code). authorize shows Instagram's sign-in page in a
 * dialog and catches the redirect to [callbackUrl]; the code it carries is exchanged for an access
 * token, then the listener hears onSuccess, or onFail with the reason.
 */
class InstagramApp(
    private val context: Context,
    private val clientId: String,
    private val clientSecret: String,
    private val callbackUrl: String
) {
    interface OAuthAuthenticationListener {
        fun onSuccess()
        fun onFail(error: String)
    }

    companion object {
        const val WHAT_FINALIZE = 1
        const val TAG_ID = "id"

        /** Host of the sign-in page and the token exchange; tests set the local stand-in. */
        var API_URL = "https://api.instagram.com"

        /** Host of the user profile; tests set the local stand-in. */
        var GRAPH_URL = "https://graph.instagram.com"
    }

    /** Fields of the signed-in user ("id", "username") once fetchUserName has finished. */
    val userInfo = HashMap<String, String>()
    private var listener: OAuthAuthenticationListener? = null
    private var accessToken: String? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val client = OkHttpClient()

    fun setListener(listener: OAuthAuthenticationListener) {
        this.listener = listener
    }

    fun authorize() {
        val url = Uri.parse("$API_URL/oauth/authorize").buildUpon()
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("redirect_uri", callbackUrl)
            .appendQueryParameter("scope", "user_profile")
            .appendQueryParameter("response_type", "code")
            .build().toString()
        val dialog = Dialog(context)
        val webView = WebView(context)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (!url.startsWith(callbackUrl)) return false
                dialog.dismiss()
                // e.g. <callback>?code=AQB..#_ on approval, ?error=access_denied&error_description=.. on refusal
                val uri = Uri.parse(url)
                val code = uri.getQueryParameter("code")
                if (code != null) requestAccessToken(code)
                else listener?.onFail(uri.getQueryParameter("error_description") ?: "Authorization failed")
                return true
            }
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(webView)
        dialog.show()
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.loadUrl(url)
    }

    private fun requestAccessToken(code: String) {
        val body = FormBody.Builder()
            .add("client_id", clientId)
            .add("client_secret", clientSecret)
            .add("grant_type", "authorization_code")
            .add("redirect_uri", callbackUrl)
            .add("code", code)
            .build()
        call(Request.Builder().url("$API_URL/oauth/access_token").post(body).build()) {
            accessToken = it.getString("access_token")
            mainHandler.post { listener?.onSuccess() }
        }
    }

    /**
     * Fetches the signed-in user into userInfo, then sends WHAT_FINALIZE to [handler].
     */
    fun fetchUserName(handler: Handler) {
        val url = "$GRAPH_URL/me?fields=id,username&access_token=${Uri.encode(accessToken)}"
        call(Request.Builder().url(url).build()) { user ->
            user.keys().forEach { userInfo[it] = user.getString(it) }
            handler.sendEmptyMessage(WHAT_FINALIZE)
        }
    }

    /**
     * Runs [request] off the main thread and hands its JSON reply to [onReply]; a failure reaches
     * the listener's onFail on the main thread.
     */
    private fun call(request: Request, onReply: (JSONObject) -> Unit) {
        Thread {
            try {
                client.newCall(request).execute().use { response ->
                    val json = JSONObject(response.body()?.string() ?: "{}")
                    if (response.isSuccessful) {
                        onReply(json)
                    } else {
                        // {"error_message": ..} from the sign-in host, {"error": {"message": ..}} from the profile host
                        val error = json.optString("error_message").ifEmpty {
                            json.optJSONObject("error")?.optString("message") ?: "HTTP ${response.code()}"
                        }
                        mainHandler.post { listener?.onFail(error) }
                    }
                }
            } catch (e: Exception) {
                mainHandler.post { listener?.onFail(e.toString()) }
            }
        }.start()
    }
}
