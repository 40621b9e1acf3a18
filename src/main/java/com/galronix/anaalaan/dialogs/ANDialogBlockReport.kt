/*
 * Builds a full-screen dialog with a block action and a report action. Their labels come from
 * string resources given to the constructor, and each tap goes to the callback together with
 * requestCode, so one callback can tell several dialogs apart. showDialog does all the setup: no
 * title bar, content layout, transparent background, a window that matches its parent, then it
 * shows the dialog and attaches the click handlers. The layout must contain
 * ANHelveticaNeueBoldTextView views with ids report and block.
 */
package com.galronix.anaalaan.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.utils.ANDialogBlockReportCallBack
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView

/* Dialog box for getting block request. */
class ANDialogBlockReport(var activityContext: Context, var layout: Int, private val BLOCK_TEXT: Int = R.string.block, private val REPORT_TEXT: Int = R.string.report, var callback: ANDialogBlockReportCallBack, val requestCode : Int) : Dialog(activityContext) {

    /*************************************************************************************************
     * Data Members
     ************************************************************************************************/
    var blockReportDialog: ANDialogBlockReport? = this

    /**
     * The isShowing check stops a second call from repeating setup on a visible dialog.
     * requestWindowFeature has to come before setContentView, because Android rejects feature
     * requests once content is added.
     */
    fun showDialog() {
        // If dialog already showing return
        if (blockReportDialog?.isShowing == true) return

        // Use this dialog as the instance
        blockReportDialog = this

        // Remove title bar
        blockReportDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Set dialog content
        blockReportDialog!!.setContentView(layout)

        // A transparent window background lets only the layout's own drawing show around its
        // content.
        blockReportDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val reportTextView : TextView = this.findViewById(R.id.report) as TextView
        reportTextView.setText(REPORT_TEXT)

        val blockTextView : TextView = this.findViewById(R.id.block) as TextView
        blockTextView.setText(BLOCK_TEXT)

        val windowManager = activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        val layoutParams = WindowManager.LayoutParams()
        // copyFrom keeps the window's existing attributes, so only width and height change to
        // MATCH_PARENT.
        layoutParams.copyFrom(blockReportDialog!!.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        blockReportDialog!!.window!!.attributes = layoutParams

        // And show dialog
        blockReportDialog!!.show()

        // The click handlers are attached after show, and they pass null as the first argument
        // along with the constructor's requestCode.
        val block = blockReportDialog!!.findViewById<View>(R.id.block) as ANHelveticaNeueBoldTextView
        block.setOnClickListener { callback.onBlockClick(null, requestCode) }

        val report = blockReportDialog!!.findViewById<View>(R.id.report) as ANHelveticaNeueBoldTextView
        report.setOnClickListener { callback.onReportClick(null, requestCode) }
    }

}
