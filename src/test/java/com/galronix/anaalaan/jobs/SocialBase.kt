package com.galronix.anaalaan.jobs

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galronix.anaalaan.ANAppTest
import org.robolectric.shadows.ShadowDialog

/** Helpers shared by the social-area tests (discussions, notifications, search, profiles, lists). */
abstract class SocialBase : ANAppTest() {
    fun <T : View> Activity.v(id: Int): T = findViewById(id)

    /** The rows of [rv], laid out the way a screen would show them. */
    fun rows(rv: ViewGroup): List<View> {
        val spec = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST)
        rv.measure(spec, spec)
        rv.layout(0, 0, rv.measuredWidth, rv.measuredHeight)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** The view of [a]'s fragment of class [cls], once it has one (pages of a pager share view ids). */
    fun page(a: Activity, cls: Class<*>): View {
        val fm = (a as AppCompatActivity).supportFragmentManager
        waitUntil(what = cls.simpleName) { fm.fragments.any { cls.isInstance(it) && it.view != null } }
        return fm.fragments.first { cls.isInstance(it) }.requireView()
    }

    fun rows(a: Activity, id: Int) = rows(a.v(id))

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun View.tap(id: Int) { findViewById<View>(id).performClick(); waitUntil { true } }

    /** Lays out [grid] one row high and scrolls it to its last cell, as on a small screen. */
    fun scrollToEnd(grid: GridView) {
        val row = grid.getChildAt(0).height
        grid.setSelection(grid.count - 1)
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(row, View.MeasureSpec.EXACTLY))
        grid.layout(grid.left, grid.top, grid.right, grid.top + row)
    }

    /** Taps [id] in the dialog shown last. */
    fun dialogTap(id: Int) = ShadowDialog.getLatestDialog().window!!.decorView.tap(id)

}
