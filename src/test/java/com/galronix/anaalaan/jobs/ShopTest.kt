/*
 * Tests the shop tab and product details screens: the price and remaining stock, the "get it"
 * request dialog, bookmark and share. details() opens the shop from home, picks a category and
 * taps a product row's read-more button. getIt() fills in and sends the request dialog.
 * remaining() reads stock directly through the product details endpoint, so a test can check that
 * a request reduced it or left it unchanged. The companion's find() and texts() search and read
 * view trees.
 */
package com.galronix.anaalaan.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galronix.anaalaan.ANAppTest
import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANProductDetailRequest
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The shop tab, a product's details, the "get it" request, bookmark and share. */
class ShopTest : ANAppTest() {

    /** Home's shop tab showing category [tab]; returns the details screen of [product]. */
    private fun details(product: String, tab: Int = 0): Activity {
        val home = home()
        click(home, R.id.menu_2_layout)
        // Tabs are created from the server's categories, so the test waits until exactly 2 have
        // arrived.
        waitUntil(what = "the categories") { home.findViewById<TabLayout>(R.id.product_category_tab).tabCount == 2 }
        home.findViewById<TabLayout>(R.id.product_category_tab).getTabAt(tab)!!.select()
        waitUntil(what = product) { passTime(100); product in texts(home) }
        // The product's name TextView sits directly inside the row that holds txt_read_more. !!
        // fails if the text is not found.
        val row = find(home.window.decorView) { it is TextView && it.text == product }!!.parent as View
        row.findViewById<View>(R.id.txt_read_more).performClick()
        val d = next(home)
        waitUntil(what = "the details") { d.findViewById<TextView>(R.id.txt_name).text == product }
        return d
    }

    /** Opens "get it", waits for the profile to fill it, types the rest and sends. */
    private fun getIt(d: Activity, quantity: String) {
        click(d, R.id.txt_send)
        // Other dialogs may also have been shown, so this picks the last one that has a quantity
        // field.
        val dialog = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.et_quantity) != null }
        // The name field is filled from the profile asynchronously. The other fields are typed
        // only after it reads ahmed.
        waitUntil(what = "the profile") { dialog.findViewById<EditText>(R.id.et_name).text.toString() == "ahmed" }
        dialog.findViewById<EditText>(R.id.et_quantity).setText(quantity)
        dialog.findViewById<EditText>(R.id.et_location).setText("Dubai Marina")
        dialog.findViewById<View>(R.id.txt_send).performClick()
    }

    private fun remaining(id: String) = ANRetrofitClient.create(app).getProductDetailsData(ANProductDetailRequest().also { it.product_id = id })
        .execute().body()!!.data!!.product_detail!!.remaining_quantity

    @Test
    fun shopToGetItRequest() {
        val d = details("سماعات لاسلكية")
        assertEquals("\$250", d.findViewById<TextView>(R.id.txt_price).text.toString())
        // Stock starts at 10. Requesting 2 leaves 8, which remaining("1") confirms below.
        assertEquals("الكمية المتبقية : 10", d.findViewById<TextView>(R.id.txt_rema_items).text.toString())
        getIt(d, "2")
        waitUntil(what = "the request's answer") { toast() == "تم حجز المنتج بنجاح. سوف نقوم بالتواصل معك بعد قليل." }
        assertEquals(8, remaining("1"))
    }

    @Test
    fun otherCategoryBookmarkAndShare() {
        val d = details("حقيبة جلدية", tab = 1)
        click(d, R.id.img_bookmark)
        val icon = d.findViewById<ImageView>(R.id.img_bookmark)
        // A bookmark tap switches the icon to add_book_mark, and a second tap switches it back to
        // remove_book_marked.
        waitUntil(what = "the bookmark") { shadowOf(icon.drawable).createdFromResId == R.drawable.add_book_mark }
        click(d, R.id.img_bookmark)
        waitUntil(what = "the bookmark removed") { shadowOf(icon.drawable).createdFromResId == R.drawable.remove_book_marked }
        click(d, R.id.img_share)
        val share = shadowOf(d).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // Checks only the end of the shared text, so whatever precedes SHARE_URL is not asserted.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(ANApiConstants.SHARE_URL))
    }

    @Test
    fun getItNeedsEveryFieldAndStock() {
        val d = details("ساعة ذكية")
        // An empty quantity is refused on the device at once, so the toast is read right away
        // without waiting.
        getIt(d, "")
        assertEquals("Enter all the details", ShadowToast.getTextOfLatestToast())
        getIt(d, "3")
        // Asking for 3 when 2 remain is refused by the server, and stock stays at 2.
        waitUntil(what = "the refusal") { toast() == "Only 2 left" }
        assertEquals(2, remaining("2"))
    }

    companion object {
        /**
         * Searches depth-first in pre-order and returns the first matching view, or null if none
         * matches.
         */
        fun find(v: View, cond: (View) -> Boolean): View? {
            if (cond(v)) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), cond)?.let { return it }
            return null
        }

        /** Texts of the shown TextViews of [a] (or of its view [within]), after a layout pass. */
        fun texts(a: Activity, within: View? = null): List<String> {
            // The whole window is laid out even when within is given, so that views inside it have
            // sizes.
            val root = a.window.decorView
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            // 1920 is the height used here, lower than RewardsTest's 6000, so a list may create
            // fewer rows.
            root.layout(0, 0, 1080, 1920)
            val out = ArrayList<String>()
            fun walk(v: View) {
                // Skips any view that is not VISIBLE together with its whole subtree. Ancestors
                // above the starting view are not checked.
                if (v.visibility != View.VISIBLE) return
                if (v is TextView) out.add(v.text.toString())
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(within ?: root)
            return out
        }
    }
}
