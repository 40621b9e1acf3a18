/*
 * Gathers the app's shared helpers: locale switching, date formatting, network checks, reading and
 * writing view text, syncing the signed-in user into preferences, link and video-id parsing, call
 * and notification intents, and screen transition animations. Most functions in the ANUtils object
 * stand alone, but a few chain together. setTextViewHTML hands each URL span to makeLinkClickable.
 * extractVideoIdFromUrl strips the host prefix before trying its id patterns. pullLinks resolves
 * each match through expandUrl, which does blocking network I/O and so belongs off the main
 * thread. The top-level transition helpers share the IS_BOTTOM_UP flag and an intent extra:
 * startActivityWithAnim writes both, and finishActivityWithAnim reads them to pick the exit
 * animation.
 */
package com.galronix.anaalaan.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANHomeActivity
import com.galronix.anaalaan.app.ANPermissionHandler
import com.galronix.anaalaan.cache.ANCache
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import javax.net.ssl.HttpsURLConnection

/**
 * <h1>General utilities class</h1>
 */
@SuppressLint("SimpleDateFormat")
object ANUtils {

    /**
     * Casts the context to Activity, so any other Context type throws ClassCastException. Sets the
     * JVM default locale, then pushes a new Configuration carrying only the locale into the
     * activity's base resources; resources loaded afterwards use it, but views already inflated
     * keep their text.
     */
    fun setLanguage(context: Context, languageToLoad: String) {
        val locale = Locale(languageToLoad)
        Locale.setDefault(locale)
        val config = Configuration()
        // setLocale exists from API 24; older releases only have the deprecated public locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale)
        } else {
            config.locale = locale
        }
        (context as Activity).baseContext.resources.updateConfiguration(config, context.resources.displayMetrics)
    }

    /**
     * Formats the calendar's instant with the given pattern in English, so month and day names
     * stay English whatever the app language is.
     */
    fun getFormattedDate(date: Calendar, targetFormat: String): String {
        var result = ""
        val targetSdf = SimpleDateFormat(targetFormat, Locale.ENGLISH)
        try {
            result = targetSdf.format(date.time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Returns the context to use afterwards. On API 17 and up it is a new configuration context,
     * so callers must adopt the returned value, for example from attachBaseContext; older releases
     * update the given context's resources in place and return it unchanged.
     */
    fun setAppLanguage(context: Context?, lang: String): Context? {
        var newContext = context
        // change locale settings in the app.
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val newConfig = Configuration(context?.resources?.configuration)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            newConfig.setLocale(locale)
            newContext = context?.createConfigurationContext(newConfig)
        } else {
            newConfig.locale = locale
            context?.resources?.updateConfiguration(newConfig, context.resources.displayMetrics)
        }

        return newContext
    }

    /**
     * Treats a null context as online, so callers go ahead rather than block. On API 23 and up the
     * active network must report Wi-Fi, cellular or Ethernet transport; having a transport does
     * not prove the network actually reaches the internet.
     */
    fun isInternetOn(mContext: Context?): Boolean {
        if (mContext == null) return true
        val cm = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        cm?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val networkCapabilities = it.getNetworkCapabilities(it.activeNetwork)
                if (networkCapabilities != null)
                    return if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        true
                    } else networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } else {
                // No active network at all counts as offline on the legacy path.
                val activeNetworkInfo = it.activeNetworkInfo ?: return false
                return when {
                    // On the legacy path only CONNECTED and CONNECTING count as online; every
                    // other state falls to false.
                    activeNetworkInfo.state == NetworkInfo.State.CONNECTED -> true
                    activeNetworkInfo.state == NetworkInfo.State.CONNECTING -> true
                    activeNetworkInfo.state == NetworkInfo.State.CONNECTING -> true
                    activeNetworkInfo.state == NetworkInfo.State.CONNECTED -> true
                    activeNetworkInfo.state == NetworkInfo.State.DISCONNECTED -> false
                    activeNetworkInfo.state == NetworkInfo.State.DISCONNECTED -> false
                    else -> false
                }
            }
            // Reached on API 23 and up when the active network reports no capabilities.
            return false
        }
        // Reached only when the connectivity service is unavailable.
        return false
    }

    /**
     * Null, empty or unparsable input returns an empty string rather than throwing. Parsing uses
     * the device locale while output uses English.
     */
    fun getDate(date: String?, originalFormat: String, targetFormat: String): String {
        var result = ""

        if (date != null && date.isNotEmpty()) {
            try {
                val sdf = SimpleDateFormat(originalFormat, Locale.getDefault())
                val targetSdf = SimpleDateFormat(targetFormat, Locale.ENGLISH)
                // Every "T" becomes a space and every "Z" is dropped, so an ISO-style value with a
                // T separator and trailing Z parses with a space-separated pattern. With the Z
                // gone, the value is read in the device's default time zone, not UTC.
                val parsedDate = sdf.parse(date.replace("T", " ").replace("Z", ""))
                result = targetSdf.format(parsedDate)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return result
    }

    /**
     * The first row's DATA column is read. When the query gives no cursor or no usable value, the
     * URI path itself gets returned.
     */
    fun getRealPathFromURI(context: Context, contentURI: Uri): String {
        var result: String
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        // Only the DATA column is requested, which is enough for the single value read below.
        val cursor = context.contentResolver.query(contentURI, proj, null, null, null)
        if (cursor == null) {
            result = contentURI.path!!
        } else {
            var path: String? = null
            // use closes the cursor even if reading throws.
            cursor.use {
                if (it.moveToFirst()) {
                    val idx = it.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    // getColumnIndex returns -1 when the column is absent, and the guard keeps
                    // getString from failing on that index.
                    if (idx >= 0) path = it.getString(idx)
                }
            }
            result = path ?: contentURI.path!!
        }
        return result
    }

    /**
     * From API 23 it goes through ContextCompat, which applies the context's theme; older releases
     * use the deprecated Resources call.
     */
    fun getDrawable(context: Context, drawable: Int): Drawable? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ContextCompat.getDrawable(context, drawable)
        else context.resources.getDrawable(drawable)

    }

    /**
     * Same version split as getDrawable, for color resources.
     */
    fun getColor(context: Context, color: Int): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ContextCompat.getColor(context, color)
        else context.resources.getColor(color)

    }

    /**
     * A null view is a no-op, and views that are not text views are ignored. EditText is tested
     * first because it is a subclass of TextView.
     */
    fun setValueToView(view: View?, text: String?) {
        if (view == null) return
        // A null text leaves the view untouched. Every literal "null" substring is removed, so
        // "12 null" shows as "12 ".
        val value = if (text == null) return else if (text.contains("null")) {
            text.replace("null", "")
        } else text

        if (view is EditText) {
            view.setText(value)
        } else if (view is TextView) {
            view.text = value
        }
    }

    /**
     * Empty text and non-text views both return null, so callers can treat blank and missing
     * alike. Whitespace-only text counts as non-empty.
     */
    fun getValueFromView(view: View): String? {
        return if (view is EditText) {
            val editableValue = view.text
            if (editableValue.isNotEmpty()) editableValue.toString() else null
        } else if (view is TextView) {
            if (view.text.isNotEmpty()) view.text.toString() else null
        } else null
    }

    /**
     * Creates the typeface from assets only on first use and caches it by name. Locking on the
     * cache map makes the check and the insert atomic, so concurrent callers never each create a
     * copy. The font is applied with NORMAL style.
     */
    fun setCustomFont(context: Context, textView: TextView) {
        synchronized(ANCache.sharedGCache.fontCache) {
            if (!ANCache.sharedGCache.fontCache.containsKey("HelveticaNeueLTArabic-Bold")) {
                val mFont = Typeface.createFromAsset(context.assets, "fonts/HelveticaNeueLTArabic-Bold.ttf")
                ANCache.sharedGCache.setFontCache("HelveticaNeueLTArabic-Bold", mFont)
            }
            textView.setTypeface(ANCache.sharedGCache.fontCache["HelveticaNeueLTArabic-Bold"], Typeface.NORMAL)
        }
    }

    /**
     * Copies the user's fields into preferences one setter at a time. The nickname is stored both
     * as the nickname and as the viewed name. Points pass through toInt() before being stored as
     * text.
     */
    fun setUserDataToPref(userData: ANUserData, context: Context) {
        ANPreference.setSessionId(context, userData.sessionId)
        ANPreference.setApiToken(context, userData.apiToken)
        ANPreference.setUserId(context, userData.id)
        ANPreference.setUserName(context, userData.username)
        ANPreference.setUserNickname(context, userData.nickName)
        ANPreference.setViewedName(context, userData.nickName)
        ANPreference.setEmail(context, userData.email)
        ANPreference.setProfilePic(context, userData.profileImage)
        ANPreference.setMobile(context, userData.mobile)
        ANPreference.setUserPoints(context, userData.points.toInt().toString())
        ANPreference.setTier(context, userData.tire)
        ANPreference.setHigherTier(context, userData.higherTier)
        ANPreference.setOtpVerify(context, userData.verifiedMobile)
        ANPreference.setFacebookId(context, userData.faceebookId)
        ANPreference.setInstagramId(context, userData.instagramId)
        ANPreference.setTwitterId(context, userData.twitterId)
        ANPreference.setGender(context, userData.gender)
        // Nationality is written only when a country is present; otherwise the previously stored
        // value stays.
        if (userData.selectedCountry != null) {
            ANPreference.setNationality(context, userData.selectedCountry?.name)
        }
    }

    /**
     * Resets session and profile keys to null, the tier to 1 and the higher-tier flag to false.
     * Nickname, OTP flag, social ids, gender and nationality are not touched and keep their
     * values.
     */
    fun clearUserDataToPref(context: Context) {
        ANPreference.setSessionId(context, null)
        ANPreference.setApiToken(context, null)
        ANPreference.setUserId(context, null)
        ANPreference.setUserName(context, null)
        ANPreference.setViewedName(context, null)
        ANPreference.setEmail(context, null)
        ANPreference.setProfilePic(context, null)
        ANPreference.setMobile(context, null)
        ANPreference.setUserPoints(context, null)
        ANPreference.setTier(context, 1)
        ANPreference.setHigherTier(context, false)
    }

    /**
     * getDimension returns density-scaled pixels as a float, and toInt truncates it. For example,
     * 8dp at density 2.625 is 21.0, which becomes 21.
     */
    fun getDimen(context: Context, dimenId: Int): Int {
        return context.resources.getDimension(dimenId).toInt()
    }

    /**
     * The whole string must match the platform email pattern, not just a part of it.
     */
    fun emailValidator(email: String): Boolean {
        return isValidEmail(email)
    }

    private fun isValidEmail(target: CharSequence?): Boolean {
        return if (target == null) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    /**
     * Replaces a URLSpan with a ClickableSpan over the same range and with the same flags. A tap
     * then reports the title and URL to the callback instead of opening a browser. Start, end and
     * flags are read before removeSpan, because once the span is removed its positions can no
     * longer be read.
     */
    fun makeLinkClickable(
        strBuilder: SpannableStringBuilder,
        span: URLSpan,
        callback: ANLinkClickCallback,
        title: String
    ) {
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable = object : ClickableSpan() {
            override fun onClick(view: View) {
                callback.onClick(title, span.url)
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.removeSpan(span)
    }

    /**
     * Converts the HTML to spanned text, swaps every link for a callback span, and sets
     * LinkMovementMethod. Without that movement method, ClickableSpans receive no taps.
     */
    fun setTextViewHTML(text: TextView, html: String, callback: ANLinkClickCallback) {
        val sequence = Html.fromHtml(html)
        // Each link title is the inner text of the i-th <a href…>…</a> found in the raw HTML,
        // paired by position with the i-th URLSpan; a span with no captured anchor takes its own
        // text.
        val pattern = Pattern.compile("<a\\s[^>]*\\bhref\\s*=[^>]*>(.+?)</a>", Pattern.DOTALL or Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(html)
        val strBuilder = SpannableStringBuilder(sequence)
        val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        var matchedStrings = mutableListOf<String>()
        // Collects every anchor's inner text in source order. The capture is raw HTML, so tags
        // nested inside an anchor remain in its title.
        while (matcher.find()) {
            matchedStrings.add(matcher.group(1))
        }
        for ((i, span) in urls.withIndex()) {
            val matchString = matchedStrings.getOrElse(i) {
                strBuilder.subSequence(strBuilder.getSpanStart(span), strBuilder.getSpanEnd(span)).toString()
            }
            makeLinkClickable(strBuilder, span, callback, matchString)
        }
        text.setText(strBuilder)
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The whole input must match. The id is what follows a recognised marker, up to a "#", "&" or
     * "?" or the end. For example, "youtu.be/abc123?t=5" gives "abc123". Because the leading .* is
     * greedy, the last marker in the string wins.
     */
    fun extractVideoId(ytUrl: String): String? {

        val pattern: String = ".*(?:youtu.be\\/|v\\/|u\\/\\w\\/|embed\\/|watch\\?v=)([^#\\&\\?]*).*"

        val compiledPattern: Pattern = Pattern.compile(pattern)
        val matcher: Matcher = compiledPattern.matcher(ytUrl)

        return if (matcher.matches()) {
            matcher.group(1)
        } else {
            null
        }
    }

    private var youTubeUrlRegEx: String = "^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/"
    /**
     * The patterns are tried in order and the first one found wins. The last takes a leading run
     * of id characters, as in short links where the id follows the host directly.
     */
    private val videoIdRegex: Array<String> = arrayOf(
        "\\?vi?=([^&]*)",
        "watch\\?.*v=([^&]*)",
        "(?:embed|vi?)/([^/?]*)",
        "^([A-Za-z0-9\\-]*)"
    )

    fun extractVideoIdFromUrl(url: String): String? {
        var youTubeLinkWithoutProtocolAndDomain: String = youTubeLinkWithoutProtocolAndDomain(url)
        for (regex in videoIdRegex) {
            val compiledPattern: Pattern = Pattern.compile(regex)
            val matcher: Matcher = compiledPattern.matcher(youTubeLinkWithoutProtocolAndDomain)
            if (matcher.find()) {
                return matcher.group(1)
            }
        }
        return null
    }

    private fun youTubeLinkWithoutProtocolAndDomain(url: String): String {
        val compiledPattern: Pattern = Pattern.compile(youTubeUrlRegEx)
        val matcher: Matcher = compiledPattern.matcher(url)
        if (matcher.find()) {
            // replace is literal and removes every occurrence of the matched prefix, not only the
            // leading one.
            return url.replace(matcher.group(), "")
        }
        return url
    }

    fun checkCallPermission(context: Context): Boolean {
        return (ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Dials directly with ACTION_CALL only when CALL_PHONE is granted; otherwise nothing happens.
     * NEW_TASK lets a non-activity context start the call. Failures such as a missing dialer are
     * printed and swallowed.
     */
    fun call(context: Context, number: String) {
        try {
            val callIntent = Intent(Intent.ACTION_CALL)
            callIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            callIntent.data = Uri.parse("tel:$number")
            if (ActivityCompat
                    .checkSelfPermission(context,
                        Manifest.permission.CALL_PHONE
                    ) == PackageManager.PERMISSION_GRANTED
            ) {
                context.startActivity(callIntent)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds and shows a dialog from the permission layout and puts the message in its title view.
     * The returned dialog is already showing. Each button dismisses the dialog before calling the
     * handler.
     */
    fun permissionDialog(context: Context, message: String, permissionHandler: ANPermissionHandler): Dialog {
        var dialog = Dialog(context)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.permission_dialog)
        val window = dialog.window
        // A transparent window background lets only the layout's own background show behind the
        // content.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // Set Height & Width of the Dialog with LayoutParams
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        // Sized in raw pixels. For example, a 1080x1920 display gives a 1060x1840 dialog.
        val width = size.x - 20
        val height = size.y - 80

        val title = dialog.findViewById<TextView>(R.id.dialog_title)
        title.text = message

        val lp = WindowManager.LayoutParams()
        // Copying the current attributes keeps the other window settings and overrides only the
        // size.
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = width
        lp.height = height
        dialog.window!!.attributes = lp

        dialog.show()

        val positive = dialog.findViewById<ANHelveticaNeueBoldTextView>(R.id.dialog_yes)
        positive.setOnClickListener {
            dialog.dismiss()
            permissionHandler.allowPermission()
        }

        val negative = dialog.findViewById<ANHelveticaNeueBoldTextView>(R.id.dialog_no)
        negative.setOnClickListener {
            dialog.dismiss()
            permissionHandler.cancelPermission()
        }

        return dialog

    }

    /**
     * Allows 4 to 15 characters, each a lowercase letter, digit, underscore or hyphen. "ab_1"
     * passes, "Ab_1" fails on the capital letter, and "abc" is too short.
     */
    fun isValidUserName(userName: String): Boolean {
        val pattern: Pattern
        val matcher: Matcher
        val USERNAME_PATTERN = "^[a-z0-9_-]{4,15}$"
        pattern = Pattern.compile(USERNAME_PATTERN)
        matcher = pattern.matcher(userName)
        return matcher.matches()
    }

    /**
     * Posts a notification that opens ANHomeActivity with the chat channel and any given user
     * details as extras. Request code 0 and notification id 0 are fixed, so each new message
     * replaces the previous notification, and FLAG_UPDATE_CURRENT overwrites the earlier pending
     * intent's extras.
     */
    fun sendSendBirdNotification(
        context: Context, messageBody: String,
        channelUrl: String?, username: String?, userImage: String?, userId: String?
    ) {
        val channelId = "CHANNEL_ID"
        val channelName = "CHANNEL_NAME"

        val mNotificationManager: NotificationManager
        mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // API 26 and up drops notifications that have no channel. Creating a channel whose id
        // already exists does not replace it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH
            )
            mNotificationManager.createNotificationChannel(notificationChannel)
        }
        val intent: Intent = Intent(
                context,
                ANHomeActivity::class.java
        )
        intent.putExtra("NOTIFICATION_TYPE", 1)
        intent.putExtra("groupChannelUrl", channelUrl)
        username?.let { intent.putExtra("USER_NAME", it) }
        userImage?.let { intent.putExtra("USER_IMAGE", it) }
        userId?.let { intent.putExtra("USER_ID", it) }
        // If ANHomeActivity is already on top, it receives the intent through onNewIntent instead
        // of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val mBuilder: NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.app_icon)
            .setColor(Color.parseColor("#7469C4"))
            .setLargeIcon(
                BitmapFactory
                    .decodeResource(context.resources, R.drawable.app_icon)
            )
            .setContentTitle(context.resources.getString(R.string.app_name))
            .setAutoCancel(true)
            .setSound(alarmSound)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentIntent(pendingIntent)
        mBuilder.setContentText(messageBody)
        mNotificationManager.notify(0, mBuilder.build())
    }

    /**
     * Installs the layout animation, forces a full rebind so every child is laid out again, and
     * schedules the animation for that next layout pass. The bottom animation is the default.
     */
    fun animateRecyclerBottomAnimation(context: Context, recyclerView: RecyclerView, isFromTop: Boolean = false) {
        val controller = AnimationUtils.loadLayoutAnimation(context,
            if (isFromTop) R.anim.layout_animation_from_top else  R.anim.layout_animation_from_bottom)
        recyclerView.layoutAnimation = controller
        recyclerView.adapter?.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()
    }

    /**
     * Casts the context to Activity and returns the default display's width in pixels.
     */
    fun getDeviceWidth(context: Context): Int {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        return displayMetrics.widthPixels
    }

    /**
     * Sets the view's height to half the screen width minus the padding on both sides. For
     * example, 1080 with padding 16 gives 540 - 32 = 508. The existing layout params are changed
     * in place.
     */
    fun setImageSize(context: Context, imageView: View, padding: Int ) {
        val deviceWidth = getDeviceWidth(context)
        imageView.layoutParams.height = (deviceWidth/2) - (padding*2)
    }

    /**
     * Finds http, ftp and https URLs whose host has at least one dot. The optional tail must end
     * on a word character or one of a few symbols, so trailing "." or "," is left out. Each match
     * is expanded over the network one after another, and its map holds the text as found and the
     * resolved URL.
     */
    fun pullLinks(text: String): ArrayList<Map<String, String>> {
        Log.e("LinkCheck", "text: $text")
        val links: ArrayList<Map<String, String>> = ArrayList<Map<String, String>>()
        val regex = "(http|ftp|https)://([\\w_-]+(?:(?:\\.[\\w_-]+)+))([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?"
        val m: Matcher = Pattern.compile(regex).matcher(text)
        while (m.find()) {
            var urlStr = m.group()
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length - 1)
            }
            val expandedUrl = expandUrl(urlStr)
            val linkMap = mutableMapOf<String, String>()
            linkMap["originalUrl"] = urlStr
            linkMap["expandedUrl"] = expandedUrl
            links.add(linkMap)
        }
        return links
    }

    /**
     * Returns the URL reached after redirects, or the input unchanged on any failure.
     * HttpURLConnection follows redirects within the same protocol by default, but not from http
     * to https or back, so such a chain stops at the first hop.
     */
    fun expandUrl(url: String): String {
        var urlToReturn = url
        try {
            var conn: HttpURLConnection
            if (url.startsWith("https:")) {
                conn = URL(url).openConnection() as HttpsURLConnection
            } else {
                conn = URL(url).openConnection() as HttpURLConnection
            }
            // Read a single byte so redirects are followed and the final URL is known.
            try {
                conn.getInputStream().use { it.read() }
                // After a read, getURL reflects the final location of any followed redirects.
                urlToReturn = conn.getURL().toString()
            } finally {
                // Disconnecting in finally releases the connection even if the read throws.
                conn.disconnect()
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return urlToReturn
    }

    /**
     * Receives the link's title, which is the anchor's inner text or else the span's own text,
     * together with its href.
     */
    interface ANLinkClickCallback {
        fun onClick(title: String, url: String)
    }

}

/**
 * Process-wide flag shared by every screen. setAnimation records here whether the last opening
 * slid up from the bottom, and finishActivityWithAnim reads it to pick the matching exit when the
 * screen's intent carries no direction of its own. So a screen opened from the bottom slides back
 * down.
 */
var IS_BOTTOM_UP = false
/**
 * Intent extra that carries each screen's own opening direction, taking precedence over the shared
 * flag.
 */
private const val EXTRA_IS_BOTTOM_UP = "IS_BOTTOM_UP"
/**
 * Sends a plain-text ACTION_SEND with a fixed message, so the user picks the target app.
 */
fun shareUrl(context: Context, url: String) {
    val sendIntent = Intent()
    sendIntent.action = Intent.ACTION_SEND
    sendIntent.putExtra(
        Intent.EXTRA_TEXT,
        "Hey check out my app at: https://play.google.com/store/apps/details?id=com.google.android.apps.plus"
    )
    sendIntent.type = "text/plain"
    context.startActivity(sendIntent)
}

/**
 * Builds a geo URI centred on the coordinates with a labelled pin at zoom 13. For example, 25.2,
 * 55.3 and "Mall" give "geo:25.2,55.3?q=25.2,55.3(Mall)&z=13". Null coordinates appear as "null"
 * in the text. NEW_TASK allows a non-activity context.
 */
fun navigate(
    context: Context,
    latitude: Double?,
    longitude: Double?,
    locationName: String = ""
) {
    val uri = "geo:" + latitude + "," + longitude +
            "?q=" + latitude + "," + longitude +
            "(" + locationName + ")&z=" + 13
    val intent = Intent(
        Intent.ACTION_VIEW,
        Uri.parse(uri)
    )
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    context.startActivity(intent)
}

/**
 * If no app handles the URI, ActivityNotFoundException propagates to the caller.
 */
fun loadIntentUrl(context: Context, url: String?) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(url)
    context.startActivity(intent)
}

/**
 * Both functions would otherwise compile to the same static loadIntentUrl(Context, String) method
 * in this file's class, so the JVM name keeps them apart.
 */
@JvmName("loadIntentUrlFrom")
fun Context.loadIntentUrl(url: String?) = loadIntentUrl(this, url)

/**
 * Stores the direction in the new screen's intent before starting it, so that screen's
 * finishActivityWithAnim can read it back. overridePendingTransition has to come after
 * startActivity to apply to that transition.
 */
fun Activity.startActivityWithAnim(
    intent: Intent,
    isFromBottom: Boolean = false,
    needTOFinish: Boolean = false
) {
    intent.putExtra(EXTRA_IS_BOTTOM_UP, isFromBottom)
    startActivity(intent)
    setAnimation(this, isFromBottom)
    if (needTOFinish) {
        finish()
    }
}

/**
 * When the fragment has no activity, the transition and the finish are skipped.
 */
fun Fragment.startActivityWithAnim(
    intent: Intent,
    isFromBottom: Boolean = false,
    needTOFinish: Boolean = false
) {
    intent.putExtra(EXTRA_IS_BOTTOM_UP, isFromBottom)
    startActivity(intent)
    setAnimation(activity, isFromBottom)
    if (needTOFinish) {
        activity?.finish()
    }
}

/**
 * Records the direction globally. A bottom-up opening slides the new screen up and gives the old
 * one no exit animation; otherwise screens slide right to left.
 */
private fun setAnimation(activity: Activity?, isFromBottom: Boolean = false) {
    IS_BOTTOM_UP = isFromBottom
    if (isFromBottom) {
        activity?.overridePendingTransition(R.anim.enter_in_up, 0)
    } else
        activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
}

/**
 * finish() comes first so the override applies to this closing transition. The intent's own extra
 * decides the direction, and the shared flag is used only when the extra or the intent is missing.
 * A bottom-up screen slides down; the rest reverse the horizontal slide.
 */
fun Activity.finishActivityWithAnim() {
    finish()
    if (intent?.getBooleanExtra(EXTRA_IS_BOTTOM_UP, IS_BOTTOM_UP) ?: IS_BOTTOM_UP)
        overridePendingTransition(0, R.anim.slide_out_down)
    else
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
}

/**
 * A null or empty URL is ignored instead of starting an intent.
 */
fun openLink(url: String?, context: Context) {
    if (url != null && url.isNotEmpty()) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

/**
 * Counts whole units by truncation, and days take priority over hours, which take priority over
 * minutes. For example, 2h 59m is 10,740,000 ms, giving 0 days and 2 hours, so the two-hour text
 * is returned with "#" replaced by "2". An end before the start makes every count zero or negative
 * and yields the within-minutes text.
 */
fun getDateDifference(
    startDate: Date,
    endDate: Date, ctx: Context
): String {
    //milliseconds
    val different = endDate.time - startDate.time
    val secondsInMilli: Long = 1000
    val minutesInMilli = secondsInMilli * 60
    val hoursInMilli = minutesInMilli * 60
    val daysInMilli = hoursInMilli * 24
    val elapsedDays = different / daysInMilli
    val elapsedHours = different / hoursInMilli
    val elapsedMins = different / minutesInMilli
    // The remainder is used only in the log line.
    val rem_mills = different % daysInMilli
    return if (elapsedDays > 0) {
        Log.d("%d days, %d hours diff", elapsedDays.toString() + ",  " + elapsedDays+" ," + rem_mills)
        // The string resource holds a "#" placeholder that is replaced by the count.
        val str = ctx.getString(R.string.validity_text)
        str.replace("#", elapsedDays.toString())
    }else if(elapsedHours > 0){
        Log.d("%d days, %d hours diff", elapsedDays.toString() + ",  " + elapsedDays+" ," + rem_mills)
       // Once a full day has passed the day branch applies, so this branch only ever sees 1 to 23
       // hours, and the named cases cover all of them.
       when(elapsedHours){
           1.toLong()->{
               val str = ctx.getString(R.string.validity_text_hour_one)
               str.replace("#", elapsedHours.toString())
           }
           2.toLong()->{
               val str = ctx.getString(R.string.validity_text_hour_two)
               str.replace("#", elapsedHours.toString())
           }
           in 3..10 ->{
               val str = ctx.getString(R.string.validity_text_hour_three_to_ten)
               str.replace("#", elapsedHours.toString())
           }
           in 11..24 ->{
               val str = ctx.getString(R.string.validity_text_hour_ten_above)
               str.replace("#", elapsedHours.toString())
           }
           else ->{
               val str = ctx.getString(R.string.validity_text_hours)
               str.replace("#", elapsedHours.toString())
           }
       }
    }else if(elapsedMins > 0){
        // Reached for 1 to 59 whole minutes.
        val str = ctx.getString(R.string.validity_text_minutes)
        str.replace("#", elapsedMins.toString())
    }else{
        // Covers less than one minute, including zero and negative differences.
        ctx.getString(R.string.validity_text_within_minutes)
    }
}
