/*
 * Builds and shows a full-screen, untitled dialog from a caller-supplied layout, filling in an
 * icon, a message, an optional "+points" badge and two buttons, then forwards button taps to an
 * ANDialogCallBack. The constructor only stores settings, and showDialog does all the view work,
 * so any field change must happen before showDialog is called. Both taps report null data plus the
 * requestCode given at construction. Neither listener closes the dialog, so the callback decides
 * whether to dismiss it.
 */
package com.galronix.anaalaan.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView

/**
 * The layout must contain views with the ids icon, text_msg, text_points, cancel_btn, submit_txt
 * and submit_btn, because showDialog looks up each one and uses it without a null check.
 */
class ANDialog(var activityContext: Context,
               var layout: Int,
               var icon: Int = R.drawable.point,
               var msg: String? = null,
               var positiveText: Int = R.string.okay,
               var negativeText: Int = R.string.help,
               var callback: ANDialogCallBack, val requestCode: Int,
               var points: Int,
               var isCancelEnabled: Boolean,
               var drawableColorBg: String) : Dialog(activityContext) {

    var logoutDialog: ANDialog? = this

    fun showDialog() {
        // Returns at once if the dialog is already on screen, so a second call neither sets the
        // content again nor adds listeners.
        if (logoutDialog != null) {
            if (logoutDialog!!.isShowing)
                return
        }
        logoutDialog = this

        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been set.
        logoutDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        logoutDialog!!.setContentView(layout)
        logoutDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent);
        val iconView = findViewById<ImageView>(R.id.icon)
        iconView.setImageResource(icon)
        val textMsg = findViewById<TextView>(R.id.text_msg)
        val textPoints = findViewById<TextView>(R.id.text_points)
        textMsg.text = msg
        // For example, points = 25 shows "+25", while 0 hides the badge completely (GONE) and
        // leaves no gap.
        if (points != 0) {
            textPoints.visibility = View.VISIBLE
            textPoints.text = "+" + points
        } else {
            textPoints.visibility = View.GONE
        }
        val cancel = findViewById<TextView>(R.id.cancel_btn)
        cancel.setText(negativeText)
        // Only the white scheme restyles the cancel button; any other value keeps the layout's own
        // look.
        if (drawableColorBg == ANConstants.COLOR_WHITE) {
            cancel.background = ANUtils.getDrawable(activityContext, R.drawable.button_solid_white)
            cancel.setTextColor(ANUtils.getColor(context, R.color.black))
        }
        if (isCancelEnabled)
            cancel.visibility = View.VISIBLE
        else
            cancel.visibility = View.GONE
        val submitTextView = findViewById<TextView>(R.id.submit_txt)
        submitTextView.setText(positiveText)
        val windowManager = activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Starts from the window's current attributes so that only the width and height change,
        // which makes the transparent window cover the whole screen.
        var layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(logoutDialog!!.window!!.attributes)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        logoutDialog!!.window!!.attributes = layoutParams
        logoutDialog!!.show()

        // Listeners are attached after show(); they pass null data and the stored requestCode.
        val submitBtn = logoutDialog!!.findViewById<ANHelveticaNeueBoldTextView>(R.id.submit_btn)
        submitBtn.setOnClickListener {
            callback.onOk(null, requestCode)
        }

        val cancelBtn = logoutDialog!!.findViewById<ANHelveticaNeueBoldTextView>(R.id.cancel_btn)
        cancelBtn.setOnClickListener {
            callback.onCancel(null, requestCode)
        }
    }
}
