package com.galronix.anaalaan.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.Fragment
import com.galronix.anaalaan.R
import java.util.Date

/**
 * Process-wide flag shared by every screen. setAnimation records here whether the last opening
 * slid up from the bottom, and finishActivityWithAnim reads it to pick the matching exit. So a
 * screen opened from the bottom slides back down.
 */
var IS_BOTTOM_UP = false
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

fun navigate(
    context: Context,
    latitude: Double?,
    longitude: Double?,
    locationName: String = ""
) {
    // Null coordinates appear as the text "null". For example, 25.2, 55.3, "X" gives
    // "geo:25.2,55.3?q=25.2,55.3(X)&z=13", where z is the map zoom level.
    val uri = "geo:" + latitude + "," + longitude +
            "?q=" + latitude + "," + longitude +
            "(" + locationName + ")&z=" + 13
    val intent = Intent(
        Intent.ACTION_VIEW,
        Uri.parse(uri)
    )
    // Lets the activity start even when context is not an Activity.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    context.startActivity(intent)
}

fun loadIntentUrl(context: Context, url: String?) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(url)
    context.startActivity(intent)
}

fun Activity.startActivityWithAnim(
    intent: Intent,
    isFromBottom: Boolean = false,
    needTOFinish: Boolean = false
) {
    startActivity(intent)
    // Must follow startActivity, because the override applies to the transition just requested.
    setAnimation(this, isFromBottom)
    if (needTOFinish) {
        finish()
    }
}

fun Fragment.startActivityWithAnim(
    intent: Intent,
    isFromBottom: Boolean = false,
    needTOFinish: Boolean = false
) {
    startActivity(intent)
    // If the fragment is detached, activity is null, so no transition is overridden and nothing is
    // finished.
    setAnimation(activity, isFromBottom)
    if (needTOFinish) {
        activity?.finish()
    }
}

private fun setAnimation(activity: Activity?, isFromBottom: Boolean = false) {
    IS_BOTTOM_UP = isFromBottom
    if (isFromBottom) {
        activity?.overridePendingTransition(R.anim.enter_in_up, 0)
    } else
        activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
}

fun Activity.finishActivityWithAnim() {
    finish()
    // Called after finish() so the override applies to this closing transition.
    if (IS_BOTTOM_UP)
        overridePendingTransition(0, R.anim.slide_out_down)
    else
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
}

fun openLink(url: String?, context: Context) {
    // A null or empty url starts nothing.
    if (url != null && url.isNotEmpty()) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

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
    // Each elapsed value is a whole total, not a remainder. For example, 90,000,000 ms (25 h)
    // gives 1 day, 25 hours and 1500 minutes, so only the first positive branch below decides the
    // text.
    val elapsedDays = different / daysInMilli
    val elapsedHours = different / hoursInMilli
    val elapsedMins = different / minutesInMilli
    val rem_mills = different % daysInMilli
    // If endDate is before startDate, every quotient is zero or negative, and the result is
    // validity_text_within_minutes.
    return if (elapsedDays > 0) {
        Log.d("%d days, %d hours diff", elapsedDays.toString() + ",  " + elapsedDays+" ," + rem_mills)
        val str = ctx.getString(R.string.validity_text)
        // The string resource carries a "#" placeholder that receives the count.
        str.replace("#", elapsedDays.toString())
    }else if(elapsedHours > 0){
        Log.d("%d days, %d hours diff", elapsedDays.toString() + ",  " + elapsedDays+" ," + rem_mills)
       // This branch is only reached when elapsedDays is 0, so elapsedHours is 1..23 here.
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
        val str = ctx.getString(R.string.validity_text_minutes)
        str.replace("#", elapsedMins.toString())
    }else{
        ctx.getString(R.string.validity_text_within_minutes)
    }
}
