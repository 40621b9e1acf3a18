/*
 * Shared top-level helpers for the app's screens: writing and reading text in views, showing a top
 * toast and a blocking progress dialog, loading images with Glide, converting date strings between
 * the server's UTC format and the device zone, logging out, sharing text, measuring screen width
 * and turning Arabic digits into ASCII digits. Most helpers come as both a plain function and an
 * extension. The extension carries a distinct @JvmName because both forms compile to static
 * methods with the same parameter list in one file class. Without it the two would clash on the
 * JVM.
 */
package com.galronix.anaalaan.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.onboarding.ANOnBoardingVideoActivity
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun hideSpinnerDropDown(spinner: Spinner) {
    try {
        // Finds the Spinner's onDetachedFromWindow by reflection and calls it on this spinner. Any
        // failure, such as the method not being found or access being refused, is caught and
        // printed, so the call then does nothing.
        val method = Spinner::class.java.getDeclaredMethod("onDetachedFromWindow")
        method.isAccessible = true
        method.invoke(spinner)
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

@JvmName("hideSpinnerDropDownOf")
fun Spinner.hideSpinnerDropDown() = hideSpinnerDropDown(this)

fun setValueToView(view: View?, text: String?) {
    if (view == null)
        return
    if (text == null) {
        return
    }
    var str: String = text
    // Every occurrence of the substring is removed, including inside words. For example "Ali null"
    // becomes "Ali " and "nullable" becomes "able".
    if (text.contains("null")) {
        str = text.replace("null", "")
    }
    // Views that are neither EditText nor TextView are left untouched, with no error.
    if (view is android.widget.EditText) {
        view.setText(str)
    } else if (view is android.widget.TextView) {
        view.setText(str)
    }
}

@JvmName("setValueToViewOf")
fun View?.setValueToView(text: String?) = setValueToView(this, text)

fun View.getValueFromView(): String? {
    var str: String? = null
    // Empty text yields null rather than "", so callers can treat blank and missing alike.
    if (this is TextView) {
        return if (this.text.length > 0) {
            this.text.toString()
        } else {
            null
        }
    } else if (this is EditText) {
        if (this.text.length > 0) {
            str = this.text.toString()
        }
    }
    return str
}

@JvmName("getValueFromViewOf")
fun getValueFromView(view: View): String? = view.getValueFromView()


/**
 * Replaces the toast's view with the inflated custom layout and pins it to the top, stretched
 * across the width. It shows at once and returns the same toast for chaining.
 */
fun Toast.showOnTop(context: Context,title:String):Toast{
    val inflate = LayoutInflater.from(context).inflate(R.layout.custom_toast_layout, null)
    val toastTextView = inflate.findViewById<ANHelveticaNeueTextView>(R.id.textCustomToast) as TextView
    toastTextView.text = title
    setGravity(Gravity.FILL_HORIZONTAL or Gravity.TOP ,0, 0)
    view = inflate
    duration = Toast.LENGTH_SHORT
    show()
    return this
}


@SuppressLint("CheckResult")
fun ImageView.loadImage(imageUrl:String,errorImg:Int?,placeholderImg:Int?){
    // An empty URL loads nothing, so the view keeps whatever image it already had. The error and
    // placeholder resources are applied only when given.
    if (imageUrl.isNotEmpty()) {
        val options = RequestOptions()
            .apply {
                if (errorImg!=null){
                    error(errorImg)
                }
                if (placeholderImg!=null){
                    placeholder(placeholderImg)
                }
                fitCenter()
                diskCacheStrategy(DiskCacheStrategy.ALL)
            }

        // Both callbacks return false. Glide therefore still handles the result itself and places
        // the loaded image or the error drawable into the view.
        Glide.with(context).load(imageUrl).apply(options).listener(
            object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            }).into(this)
    }

}

/**
 * A null URL leaves the view unchanged. This variant sets no placeholder, error image or cache
 * strategy.
 */
fun ImageView.loadImage(imageUrl:String?) {
    if(imageUrl != null) {
        Glide.with(this.context).load(imageUrl).into(this)
    }
}

@JvmName("loadImageInto")
fun loadImage(imageView: ImageView, imageUrl: String?) = imageView.loadImage(imageUrl)

/**
 * The radius goes to RoundedCorners, which measures it in pixels. Callers working in dp must
 * convert first.
 */
fun ImageView.loadImage(imageUrl:String?,radius:Int) {
    if(imageUrl != null) {
        Glide.with(this.context).load(imageUrl).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
            .apply(RequestOptions.bitmapTransform(RoundedCorners(radius)))
            .into(this)
    }

}


/**
 * The dialog fills the screen, is translucent and cannot be cancelled by back or outside taps. The
 * caller must keep the returned Dialog and dismiss it.
 */
fun showProgressDialog(context: Context): Dialog {
    val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
    dialog.setContentView(R.layout.custom_progress)
    dialog.setCancelable(false)
    val animation1 = AnimationUtils.loadAnimation(context, R.anim.rotate)
    dialog.findViewById<ImageView>(R.id.progress_loading).startAnimation(animation1)
    animation1.reset()
    animation1.start()

    // Colouring the status bar needs API 21. The flag lets the window draw that bar's background
    // so the colour shows.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val window = dialog.window!!
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(context, R.color.theme_color)
    }
    dialog.show()
    return dialog
}

@JvmName("showProgressDialogOf")
fun Context.showProgressDialog(): Dialog = showProgressDialog(this)

/**
 * Defaults match the server's format in UTC. If parsing fails, the time of the call is returned,
 * so bad input silently becomes "now" instead of an error.
 */
fun String.toDate(dateFormat: String = "yyyy-MM-dd HH:mm:ss",
                  timeZone: TimeZone = TimeZone.getTimeZone("UTC")): Date {
    val fallback = Date()
    val parser = SimpleDateFormat(dateFormat, Locale.ENGLISH)
    parser.timeZone = timeZone
    return try {
        parser.parse(this)
    } catch (e: ParseException) {
        e.printStackTrace()
        fallback
    }
}

/**
 * Formats in the device zone by default, so toDate followed by formatTo turns a UTC server time
 * into local time.
 */
fun Date.formatTo(dateFormat:String, timeZone:TimeZone = TimeZone.getDefault()):String {
    val formatter = SimpleDateFormat(dateFormat, Locale.ENGLISH)
    formatter.timeZone = timeZone
    return try {
        formatter.format(this)
    } catch (e: ParseException) {
        e.printStackTrace()
        ""
    }
}

fun dateStr(forString: String): String {
    // The server's time is read in UTC and written in the device zone. On a parse failure the
    // input is returned unchanged.
    val serverTimeFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

    // This formatter is given no zone, so it writes in the device's default zone. Month names stay
    // English whatever the device locale.
    val localTimeFormatter = SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH)
    val utcZone = TimeZone.getTimeZone("UTC")
    serverTimeFormatter.timeZone = utcZone
    var dateValue: String = forString
    try {
        dateValue = localTimeFormatter.format(serverTimeFormatter.parse(forString))
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return dateValue
}

@JvmName("dateStrOf")
fun String.dateStr(): String = dateStr(this)

/**
 * Unlike dateStr, a parse failure is not caught here, and a ParseException reaches the caller.
 * Both formatters use the device zone, so no zone conversion happens.
 */
fun formatDateFromDateString(
    inputDateFormat: String,
    outputDateFormat: String,
    inputDate: String
): String {

    var inputDf = SimpleDateFormat(inputDateFormat, Locale.ENGLISH)
    var outputDf = SimpleDateFormat(outputDateFormat, Locale.ENGLISH)

    // Parsing the input date string and formatting on output format
    val date: Date = inputDf.parse(inputDate)
    val outputDate: String = outputDf.format(date)
    return outputDate
}

/**
 * Clears the stored identity, social IDs, session and token, and resets the tier to 0 and the
 * higher tier to false. Only then does it open onboarding and finish every activity in the task.
 * The context must be an Activity, or the cast throws.
 */
fun logout(activityContext : Context){
    ANPreference.setFacebookId(activityContext, null)
    ANPreference.setInstagramId(activityContext, null)
    ANPreference.setTwitterId(activityContext, null)
    ANPreference.setProfilePic(activityContext, null)
    ANPreference.setUserId(activityContext, null)
    ANPreference.setUserName(activityContext, null)
    ANPreference.setUserNickname(activityContext, null)
    ANPreference.setEmail(activityContext, null)
    ANPreference.setMobile(activityContext, null)
    ANPreference.setSessionId(activityContext, null)
    ANPreference.setTier(activityContext, 0)
    ANPreference.setHigherTier(activityContext, false)
    ANPreference.setGender(activityContext, null)
    ANPreference.setNationality(activityContext, null)
    ANPreference.setApiToken(activityContext, null)

    activityContext.startActivity(Intent(activityContext,ANOnBoardingVideoActivity::class.java))
    ActivityCompat.finishAffinity(activityContext as Activity)

}

/**
 * Sends the text through a system chooser titled "Share". A null text is put into the intent as it
 * is.
 */
fun shareData(context: Context, text: String?) {
    val share = Intent(Intent.ACTION_SEND)
    share.type = "text/plain"
    share.putExtra(Intent.EXTRA_TEXT, text)
    context.startActivity(Intent.createChooser(share, "Share"))
}

@JvmName("shareDataFrom")
fun Context.shareData(text: String?) = shareData(this, text)

/**
 * Returns the display width in pixels divided by value, truncated. For example, 1080 / 4.0 gives
 * 270. A value of 0 gives Infinity, which toInt turns into Int.MAX_VALUE.
 */
fun getToolTipSpace(activityContext: AppCompatActivity, value: Double): Int {
    val wm: WindowManager = activityContext.windowManager
    val display = wm.defaultDisplay
    val size = Point()
    display.getSize(size)
    return (size.x/value).toInt()
}

fun arabicToDecimal(number : String): String {
    var number = number
    val chars = CharArray(number.length)
    for (i in number.indices) {
        var ch = number[i].toInt()
        // Maps Arabic-Indic digits (U+0660–U+0669) and Extended Arabic-Indic digits
        // (U+06F0–U+06F9) to '0'–'9'. For example, U+0663 gives 0x663 − 0x660 + 48 = 51, which is
        // '3'. All other characters pass through unchanged, and the length stays the same.
        ch = if (ch >= 0x0660 && ch <= 0x0669) ch - 0x0660 + '0'.toInt() else if (ch >= 0x06f0 && ch <= 0x06F9) ch - 0x06f0 + '0'.toInt() else ch
        chars[i] = ch.toChar()
    }
    number = String(chars)
    return number
}

@JvmName("arabicToDecimalOf")
fun String.arabicToDecimal(): String = arabicToDecimal(this)
