/*
 * Drives the rewards, my-rewards, gift and bookmark screens under Robolectric, starting from the
 * home screen, and checks each outcome on screen and through direct Retrofit calls or raw HTTP
 * posts. The navigation helpers build on each other: rewards() opens the rewards tab and stores
 * the home activity in home, details() and ticketPage() continue from there, and myRewards() and
 * useItNow() open the user's own rewards. Before reading or tapping a view tree, the view helpers
 * lay it out on a 1080 by 6000 screen. Points are checked against a starting balance of 1200: a
 * 300-point voucher leaves 900, and two concert tickets leave 800.
 */
package com.galronix.anaalaan.jobs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import backend.pay
import com.galronix.anaalaan.ANAppTest
import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANBaseRequest
import com.galronix.anaalaan.api.request.rewards.ANGiftRewardRequest
import com.galronix.anaalaan.api.request.rewards.ANRewardsDetailsRequest
import com.galronix.anaalaan.fragment.ANMyRewardsUsedFragment
import com.galronix.anaalaan.fragment.bookmarks.ANBookmarkRewardsFragment
import com.galronix.anaalaan.fragment.bookmarks.ANBookmarkedPostsFragment
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.twitter.sdk.android.tweetcomposer.ComposerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** Rewards, my rewards, gifts and bookmarks, from the app's start against the backend stand-in. */
class RewardsTest : ANAppTest() {

    /** Lays [root] out on a tall screen, so lists make their rows. */
    fun laid(root: View): View = root.apply {
        // Both dimensions are EXACTLY, so the root takes exactly 1080 by 6000 whatever its layout
        // params say. The large height lets a RecyclerView bind many rows instead of only the
        // first screenful.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        // Measuring alone does not position children, and isShown and performClick on rows depend
        // on this layout pass.
        layout(0, 0, 1080, 6000)
    }

    /**
     * Returns v and every descendant in depth-first pre-order, parent before children. A leaf View
     * gives a one-element list.
     */
    fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Texts shown under [root]. */
    fun texts(root: View): List<String> = views(laid(root)).filter { it.isShown && it is TextView }.map { (it as TextView).text.toString() }
    /**
     * Reads the activity's whole window, including any decor around the content view.
     */
    fun texts(a: Activity) = texts(a.window.decorView)

    /**
     * Requires an exact match of the whole text, not a substring.
     */
    fun shows(a: Activity, text: String) = texts(a).contains(text)

    /** Taps the list row (or view) showing [text]. */
    fun tap(root: View, text: String) {
        // first throws NoSuchElementException if no shown TextView has exactly this text. This can
        // happen before the list has loaded, which is why callers first wait with shows().
        var v: View = views(laid(root)).first { it.isShown && it is TextView && it.text.toString() == text }
        // Climbs from the text up to either the direct child of a RecyclerView, which is the row
        // itself, or the first clickable ancestor. This makes the click reach the view that
        // actually carries the listener.
        while (v.parent !is RecyclerView && !v.isClickable) v = v.parent as View
        v.performClick()
    }
    fun tap(a: Activity, text: String) = tap(a.window.decorView, text)

    /**
     * ShadowDialog tracks the most recently created dialog, so callers must read it right after
     * the action that opens the dialog they want.
     */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Set by rewards() and myRewards(). Tests that call details() read it afterwards to navigate
     * from the same home activity.
     */
    lateinit var home: AppCompatActivity

    /** Home -> rewards tab, on main tab [tab] and sub-category tab [sub]. */
    fun rewards(tab: Int = 0, sub: Int = 0): AppCompatActivity {
        home = home()
        // Opens the rewards section through the bottom menu. The category tabs below only exist
        // after this.
        click(home, R.id.menu_3_layout)
        home.findViewById<TabLayout>(R.id.main_reward_category_tab).getTabAt(tab)!!.select()
        // Selecting a main category reloads the sub-category tabs. The loop calls passTime(100) on
        // each check and stops once exactly 3 sub-tabs are present, so selecting by index cannot
        // hit the previous tab set.
        waitUntil(what = "sub-categories") { passTime(100); home.findViewById<TabLayout>(R.id.main_reward_subcategory_tab)?.tabCount == 3 }
        home.findViewById<TabLayout>(R.id.main_reward_subcategory_tab).getTabAt(sub)!!.select()
        return home
    }

    /** The details page of reward [name], from the rewards tab. */
    fun details(name: String = "قسيمة غداء", tab: Int = 0, sub: Int = 0): Activity {
        rewards(tab, sub)
        // The list is filled asynchronously, so the row's text must be shown before tap() can find
        // it.
        waitUntil(what = name) { passTime(100); shows(home, name) }
        tap(home, name)
        val page = next(home)
        // The details screen loads its data after opening. parent_layout becoming visible marks
        // that it has loaded.
        waitUntil(what = "reward details") { page.findViewById<View>(R.id.parent_layout)?.isShown == true }
        return page
    }

    /**
     * Gives the resource id the ImageView's drawable was created from, so a test can tell which
     * icon is set without comparing bitmaps.
     */
    fun icon(a: Activity, id: Int) = shadowOf(a.findViewById<ImageView>(id).drawable).createdFromResId

    /** Whether the latest dialog is up with [text] as its message. */
    fun says(text: String) = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.message)?.text?.toString() == text

    /**
     * Reads the live balance synchronously from the profile endpoint. It throws through !! if the
     * body or its data is null.
     */
    fun points() = ANRetrofitClient.create(app).userProfile().execute().body()!!.data!!.points.toInt()

    /** Reward details -> get it now -> the ticket page. */
    fun ticketPage(name: String): Activity {
        // Category tab 2 with sub-tab 1 is the tickets listing that
        // browseRewardsAndFilterByHashtag also opens.
        val page = details(name, 2, 1)
        click(page, R.id.getItNow)
        // The details page changes in place into the ticket form, so the same activity is returned
        // once ticket_amount is visible.
        waitUntil(what = "the ticket page") { page.findViewById<View>(R.id.ticket_amount)?.isShown == true }
        return page
    }

    /** Home -> drawer -> My rewards. */
    fun myRewards(): Activity {
        home = home()
        click(home, R.id.my_reward_layout)
        val mine = next(home)
        // Waits for the voucher row, which myRewardsValidAndUsed, useItNow and
        // giftVoucherToAnotherUser all rely on being in the valid list.
        waitUntil(what = "my valid rewards") { shows(mine, "قسيمة غداء") }
        return mine
    }

    /** My rewards -> [name] -> use it now: the page that opens. */
    fun useItNow(name: String): Activity {
        val mine = myRewards()
        tap(mine, name)
        val page = next(mine)
        // The tap opens a details page for one of the user's own rewards. Its button row has to be
        // shown before use_it_now can be clicked.
        waitUntil(what = "my $name") { page.findViewById<View>(R.id.my_rewards_buttons_layout)?.isShown == true }
        click(page, R.id.use_it_now)
        return next(page)
    }

    /**
     * A null rewards list counts as empty, so a test can assert that a name is absent without
     * handling null.
     */
    fun validRewards() = ANRetrofitClient.create(app).getValidRewards(ANBaseRequest()).execute().body()!!.data!!.rewards.orEmpty().map { it.name }

    /** The text held by the code drawn in [v]. */
    fun decode(v: ImageView): String {
        // Assumes the QR image is set as a BitmapDrawable; any other drawable makes the cast
        // throw.
        val b = (v.drawable as BitmapDrawable).bitmap
        // getPixels fills the array row by row with ARGB ints, using the bitmap width as the
        // stride, which is the layout RGBLuminanceSource expects.
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        // The image is binarized, and MultiFormatReader tries each barcode format it supports. It
        // throws NotFoundException if no code is found.
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text
    }

    /**
     * Sends one touch at 70% of the width and half the height, with zero down and event times.
     * Callers send DOWN and then UP so the view treats it as a complete tap.
     */
    fun touch(v: View, action: Int) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.width * 0.7f, v.height / 2f, 0))

    /** The backend's answer to [endpoint] for the seed user [token], asked from another device. */
    fun post(endpoint: String, token: String): String =
        (URL("${ANApiConstants.API_URL}/api/$endpoint").openConnection() as HttpURLConnection).run {
            // doOutput has to be set before outputStream is opened, otherwise a POST body cannot
            // be written.
            requestMethod = "POST"; doOutput = true
            // Both headers come from the token name, so post(..., "fatima") calls the API as that
            // user rather than as the signed-in one.
            setRequestProperty("Authorization", "Bearer tok-$token"); setRequestProperty("session-id", "ses-$token")
            setRequestProperty("Content-Type", "application/json")
            // Sends an empty JSON object and returns the raw response text. For a non-2xx status,
            // HttpURLConnection's inputStream throws an IOException.
            outputStream.write("{}".toByteArray()); inputStream.readBytes().toString(Charsets.UTF_8)
        }

    /**
     * Browses vouchers, switches to tickets, and filters by one hashtag checkbox, which opens a
     * results screen showing only matching tickets.
     */
    @Test
    fun browseRewardsAndFilterByHashtag() {
        rewards()
        waitUntil(what = "vouchers") { shows(home, "قسيمة غداء") }
        assertFalse(shows(home, "قسيمة إفطار")) // expired
        home.findViewById<TabLayout>(R.id.main_reward_category_tab).getTabAt(2)!!.select()
        waitUntil(what = "ticket sub-categories") { passTime(100); home.findViewById<TabLayout>(R.id.main_reward_subcategory_tab)?.tabCount == 3 }
        home.findViewById<TabLayout>(R.id.main_reward_subcategory_tab).getTabAt(1)!!.select()
        waitUntil(what = "tickets") { passTime(100); shows(home, "حفل موسيقي") && shows(home, "مباراة نهائي الكأس") }
        click(home, R.id.filter_icon)
        val filter = dialog()
        val grid = filter.findViewById<GridView>(R.id.filterHashTag)
        // The GridView only creates its CheckBox children during a layout pass. Without this,
        // childCount is 0 and the search below finds nothing.
        laid(filter.window!!.decorView)
        (0 until grid.childCount).map { grid.getChildAt(it) as CheckBox }.first { it.text == "رياضة" }.performClick()
        filter.findViewById<View>(R.id.apply).performClick()
        // Applying the filter starts a new activity instead of filtering the home list in place.
        val results = next(home)
        waitUntil(what = "filter results") { shows(results, "مباراة نهائي الكأس") }
        assertFalse(shows(results, "حفل موسيقي"))
    }

    /**
     * Runs through the details page: description and review texts, the bookmark icon switch, a
     * share text with reward=1, a geo intent and the full review list.
     */
    @Test
    fun rewardDetailsReviewsBookmarkShareAndLocation() {
        val page = details()
        assertTrue(shows(page, "وجبة غداء لشخصين.") && shows(page, "غداء لذيذ"))
        // Before the tap the icon is remove_book_marked, and after the server answers it becomes
        // add_book_mark. The test depends on this exact pairing of ids.
        assertEquals(R.drawable.remove_book_marked, icon(page, R.id.bookmark_))
        click(page, R.id.bookmark_)
        waitUntil(what = "bookmarked") { icon(page, R.id.bookmark_) == R.drawable.add_book_mark }
        click(page, R.id.share_)
        // The share goes through a chooser, so the real send intent is stored inside the chooser
        // intent's EXTRA_INTENT.
        val share = shadowOf(page).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("${ANApiConstants.API_URL}/app-share?reward=1", share.getStringExtra(Intent.EXTRA_TEXT))
        click(page, R.id.location)
        // Coordinates are written twice: as the geo point and as the q query, with empty
        // parentheses for the label, at zoom 13.
        assertEquals("geo:25.08,55.14?q=25.08,55.14()&z=13", shadowOf(page).nextStartedActivity.data.toString())
        click(page, R.id.viewMore)
        waitUntil(what = "all reviews") { shows(page, "جيد") && shows(page, "أنصح به") }
    }

    /**
     * Claiming a voucher costs 300 points, 1200 to 900, and leaves the user holding the seed copy
     * plus the new one.
     */
    @Test
    fun getVoucherWithPoints() {
        val page = details()
        click(page, R.id.getItNow)
        // The comparison is exact, so the double spaces around the number in the expected message
        // must match the dialog's text.
        waitUntil(what = "the confirmation") { says("سيتم خصم  300  نقطة") }
        dialog().findViewById<View>(R.id.yes).performClick()
        waitUntil(what = "the claimed dialog") { says("لديك قسيمة جديدة") }
        dialog().findViewById<View>(R.id.ok).performClick()
        val mine = next(page)
        // Confirming the claim finishes the details page and opens my rewards in its place.
        assertTrue(page.isFinishing)
        waitUntil(what = "my two vouchers") { texts(mine).count { it == "قسيمة غداء" } == 2 }
        assertEquals(900, points())
    }

    /**
     * Once the balance has been spent on tickets, the claim shows the refusal dialog, closing it
     * dismisses it, and no second copy of reward 1 appears.
     */
    @Test
    fun tooFewPointsShowsNoPointsAndBuysNothing() {
        signIn() // spends all 1200 points elsewhere first: six concert tickets
        // This direct purchase bypasses the UI so that only the voucher claim is exercised on
        // screen.
        ANRetrofitClient.create(app).purchaseTicket(ANRewardsDetailsRequest().also { it.id = "3"; it.ticketCount = 6 }).execute()
        val page = details()
        click(page, R.id.getItNow)
        waitUntil(what = "the no points dialog") { says("لا توجد نقاط كافية") }
        dialog().findViewById<View>(R.id.yes).performClick()
        assertFalse(dialog().isShowing)
        // Exactly one copy of reward 1 is present, which is the one the user already had, so the
        // refused claim added nothing.
        assertEquals(1, ANRetrofitClient.create(app).getValidRewards(ANBaseRequest()).execute().body()!!.data!!.rewards!!.count { it.id == "1" })
    }

    /**
     * Buys tickets with points and then opens the ticket list from the purchase dialog. The
     * balance drops by 400, from 1200 to 800.
     */
    @Test
    fun buyTicketsWithPointsThenSeeThem() {
        val page = ticketPage("حفل موسيقي")
        click(page, R.id.rewards_amount_add)
        click(page, R.id.points_button)
        waitUntil(what = "the confirmation") { says("سيتم خصم 400 نقطة") }
        dialog().findViewById<View>(R.id.yes).performClick()
        waitUntil(what = "the tickets dialog") { says("تم شراء التذكرة") }
        val done = dialog()
        // This dialog is kept in done because the ticket list opens on top of it, and its ok
        // button is pressed later.
        done.findViewById<View>(R.id.pdfView).performClick()
        val list = next(page)
        waitUntil(what = "the tickets") { texts(list).containsAll(listOf("Ticket 1", "Ticket 2")) }
        tap(list, "Ticket 2")
        // Tapping a ticket launches a VIEW intent for that ticket's file under the API's ticket
        // path.
        assertTrue(shadowOf(list).nextStartedActivity.data.toString().startsWith("${ANApiConstants.API_URL}/ticket/T3-"))
        // Only after ok is pressed does the page move on to my rewards, which next(page) picks up
        // below.
        done.findViewById<View>(R.id.ok).performClick()
        assertEquals(800, points())
        val mine = next(page)
        waitUntil(what = "my ticket") { shows(mine, "حفل موسيقي") }
    }

    /**
     * Two tickets of the final by card, on to the payment page; [paying] runs with the order's ref once the page has
     * loaded, then the page's refresh is followed back to the app. Hands back the ticket page.
     */
    fun payByCard(paying: (String) -> Unit = {}): Activity {
        // The final-match tickets are paid by card, so the payment runs through the WebView page.
        val page = ticketPage("مباراة نهائي الكأس")
        // Five taps stop at 4, and two subtractions then bring the order to 2 tickets.
        repeat(5) { click(page, R.id.rewards_amount_add) }
        assertEquals("4", page.findViewById<TextView>(R.id.ticket_amount).text.toString()) // the purchase limit
        repeat(2) { click(page, R.id.rewards_amount_subtract) }
        click(page, R.id.pay_by_cash_button)
        waitUntil(what = "the confirmation") { says("سيتم خصم 240.0 نقطة") }
        dialog().findViewById<View>(R.id.yes).performClick()
        val pay = next(page)
        val web = pay.findViewById<WebView>(R.id.webView)
        // The WebView loads nothing here: the test loads the pay page as it would, then follows its refresh.
        val html = URL(shadowOf(web).lastLoadedUrl).readText()
        // The order ref is passed to paying before the refresh is followed, so any payment
        // recorded here is already in place when the app checks the order.
        paying(shadowOf(web).lastLoadedUrl.substringAfter("orderRef="))
        // Takes the target from the page's url= refresh attribute, up to the closing quote. !!
        // fails the test if the page has no such refresh.
        val callback = Regex("url=([^\"]+)").find(html)!!.groupValues[1]
        // The app's WebViewClient must intercept the callback URL (return true), and doing so
        // finishes the payment activity with a result code.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, callback))
        assertTrue(pay.isFinishing)
        // Robolectric does not deliver activity results on its own. This call passes the payment
        // activity's result code back to the ticket page, which then asks whether the order was
        // paid.
        shadowOf(page).receiveResult(pay.intent, shadowOf(pay).resultCode, null)
        return page
    }

    /**
     * Here backend.pay marks the order as paid. The tickets are granted, the map button opens the
     * venue, and the balance stays at 1200 because card payment uses no points.
     */
    @Test
    fun buyTicketsWithCashThroughThePaymentPage() {
        val page = payByCard { ref -> backend.pay(ref) }
        waitUntil(what = "the tickets dialog") { says("تم شراء التذكرة") }
        dialog().findViewById<View>(R.id.view_map).performClick()
        assertEquals("geo:25.2048,55.2708?q=25.2048,55.2708()&z=13", shadowOf(page).nextStartedActivity.data.toString())
        dialog().findViewById<View>(R.id.ok).performClick()
        assertEquals(1200, points())
        val mine = next(page)
        waitUntil(what = "my tickets") { shows(mine, "مباراة نهائي الكأس") }
    }

    /**
     * Without a pay call the order stays unpaid, so the app shows a toast, the balance is
     * unchanged and no final-match ticket is added.
     */
    @Test
    fun anUnpaidCardOrderGrantsNoTickets() {
        payByCard()
        waitUntil(what = "the unpaid answer") { toast() == "The payment was not completed" }
        assertEquals(1200, points())
        assertFalse(validRewards().contains("مباراة نهائي الكأس"))
    }

    @Test
    fun myRewardsValidAndUsed() {
        val mine = myRewards()
        // The used offer must not appear in the valid list, only on the used tab checked below.
        assertFalse(texts(mine.findViewById<View>(R.id.rewards_list)).contains("خصم 20٪"))
        mine.findViewById<View>(R.id.use_it_now).performClick()
        // FRAGMENT_ID 24 is the value the screen started by use_it_now is expected to carry.
        assertEquals(24, shadowOf(mine).nextStartedActivity.getIntExtra("FRAGMENT_ID", 0))
        mine.findViewById<TabLayout>(R.id.bookmarks_tab).getTabAt(1)!!.select()
        // The used tab is a fragment in this activity. requireView throws if it has no view yet.
        val used = (mine as AppCompatActivity).supportFragmentManager.fragments.first { it is ANMyRewardsUsedFragment }.requireView()
        // The total of used points is filled in asynchronously, so the loop polls until it reads
        // 150.
        waitUntil(what = "my used rewards") { passTime(100); used.findViewById<TextView>(R.id.total_used_points).text == "150" }
        assertTrue(texts(used).contains("خصم 20٪"))
    }

    /**
     * No button is pressed after the PIN: setting the text alone makes the page check it. A wrong
     * PIN gives a toast, and the right one opens the rating page and removes the voucher from the
     * valid list.
     */
    @Test
    fun useVoucherWithMerchantPin() {
        val pin = useItNow("قسيمة غداء")
        val otp = pin.findViewById<EditText>(R.id.otp)
        otp.setText("0000")
        waitUntil(what = "the wrong PIN message") { toast() == "The merchant PIN is not correct" }
        otp.setText("1234")
        val rate = next(pin)
        assertTrue(pin.isFinishing)
        assertTrue(rate.findViewById<TextView>(R.id.info_text_title).text == "قسيمة غداء")
        assertFalse(validRewards().contains("قسيمة غداء"))
    }

    @Test
    fun offerPromoCodeShownAsQrCode() {
        signIn()
        // Buys offer 2 directly to learn its coupon code, which the QR image on the use page must
        // encode exactly.
        val code = ANRetrofitClient.create(app).purchaseReward(ANRewardsDetailsRequest().also { it.id = "2" }).execute().body()!!.data!!.coupon!!
        val promo = useItNow("خصم 20٪")
        // For this offer the QR type is shown in place of the plain text type.
        assertTrue(promo.findViewById<View>(R.id.qrcodeType).isShown && !promo.findViewById<View>(R.id.type_text).isShown)
        assertEquals(code, decode(promo.findViewById(R.id.img_qr)))
    }

    /**
     * A shared used offer adds 10 points (1200 to 1210) and a review adds 5 more (1215). A rating
     * without review text is refused with a toast.
     */
    @Test
    fun rateReviewAndShareUsedOfferForPoints() {
        val mine = myRewards()
        mine.findViewById<TabLayout>(R.id.bookmarks_tab).getTabAt(1)!!.select()
        waitUntil(what = "my used offer") { passTime(100); shows(mine, "خصم 20٪") }
        tap(mine, "خصم 20٪")
        val page = next(mine)
        waitUntil(what = "the rate button") { page.findViewById<View>(R.id.rateContainer)?.isShown == true }
        click(page, R.id.rate)
        val rate = next(page)
        // Share on Twitter: the account signs in, the composer posts the tweet with the reward's link.
        TwitterAuthClient.userId = 77
        try {
            click(rate, R.id.shareTwitter)
            (next(rate) as ComposerActivity).window.decorView.let { views(laid(it)).first { it is Button }.performClick() }
            waitUntil(what = "the share points") { points() == 1210 }
        } finally {
            TwitterAuthClient.userId = 0
        }
        val bar = rate.findViewById<RatingBar>(R.id.reward_rating)
        // The rating bar needs a real width before touch() can work out its x position.
        laid(rate.window.decorView)
        touch(bar, MotionEvent.ACTION_DOWN); touch(bar, MotionEvent.ACTION_UP)
        click(rate, R.id.rate)
        assertEquals("أدخل تقييمك", toast())
        rate.findViewById<EditText>(R.id.review_text).setText("خصم رائع")
        click(rate, R.id.rate)
        waitUntil(what = "the review sent") { rate.isFinishing }
        assertEquals(1215, points())
        val reviews = ANRetrofitClient.create(app).rewardReviewList(ANRewardsDetailsRequest().also { it.id = "2" }).execute().body()!!.data!!.reviews!!
        // Checks the first review in the list, so the new review has to come first in the server's
        // order.
        assertEquals("خصم رائع", reviews[0].comment)
    }

    /**
     * Sending without picking anyone is refused. After searching for and choosing fatima, the
     * voucher leaves the sender's valid list and shows up in fatima's, read through her own token.
     */
    @Test
    fun giftVoucherToAnotherUser() {
        val mine = myRewards()
        click(mine, R.id.send_as_gift)
        val gift = next(mine)
        click(gift, R.id.dedicate_btn) // nobody picked yet
        waitUntil(what = "the refusal") { toast() == "This item is not available" }
        gift.findViewById<EditText>(R.id.search_view).setText("fat")
        waitUntil(what = "the people found") { shows(gift, "fatima") }
        tap(gift, "fatima")
        click(gift, R.id.dedicate_btn)
        waitUntil(what = "the gift sent") { says("تم إرسال الهدية") }
        dialog().findViewById<View>(R.id.ok).performClick()
        assertTrue(gift.isFinishing)
        assertFalse(validRewards().contains("قسيمة غداء"))
        // The response is raw JSON text, so a substring check is enough to find the reward name.
        assertTrue(post("valid-rewards", "fatima").contains("قسيمة غداء"))
    }

    @Test
    fun bookmarkedRewardsOnBothBookmarkTabs() {
        val page = details()
        click(page, R.id.bookmark_)
        waitUntil(what = "bookmarked") { icon(page, R.id.bookmark_) == R.drawable.add_book_mark }
        // home is still the activity stored by details(), so the drawer's bookmarks entry is
        // opened from there.
        click(home, R.id.slider_bookmarks_layout)
        val marks = next(home)
        val tabs = (marks as AppCompatActivity).supportFragmentManager.fragments
        val rewardsTab = tabs.first { it is ANBookmarkRewardsFragment }.requireView()
        val postsTab = tabs.first { it is ANBookmarkedPostsFragment }.requireView()
        // Both tab fragments are created up front, and the voucher must appear in both before the
        // search is tried.
        waitUntil(what = "both bookmark tabs") { listOf(rewardsTab, postsTab).all { texts(it).contains("قسيمة غداء") } }
        marks.findViewById<TabLayout>(R.id.bookmarks_tab).getTabAt(1)!!.select()
        postsTab.findViewById<EditText>(R.id.search).setText("حفل")
        // A search with no matches shows no_data_layout instead of rows.
        waitUntil(what = "no match") { postsTab.findViewById<View>(R.id.no_data_layout).isShown }
        marks.findViewById<TabLayout>(R.id.bookmarks_tab).getTabAt(0)!!.select()
        // The rewards tab's button only responds after the window is laid out again following the
        // tab switch.
        laid(marks.window.decorView); rewardsTab.findViewById<View>(R.id.use_it_now).performClick()
        assertEquals(24, shadowOf(marks).nextStartedActivity.getIntExtra("FRAGMENT_ID", 0))
    }

    /**
     * Category tab 0 with sub-tab 2 lists a gift card above the user's tier, and getting it shows
     * the not-available dialog.
     */
    @Test
    fun rewardAboveMyTierIsNotAvailable() {
        val page = details("بطاقة هدايا", 0, 2)
        click(page, R.id.getItNow)
        waitUntil(what = "the not available dialog") { says("المكافآت غير متاحة") }
    }

    @Test
    fun rewardGoneSinceTheListLoadedClosesItsDetails() {
        val mine = myRewards()
        // Given away from another device meanwhile.
        ANRetrofitClient.create(app).giftReward(ANGiftRewardRequest().also { it.rewardId = "1"; it.sendToUserId = "2" }).execute()
        tap(mine, "قسيمة غداء")
        val page = next(mine)
        waitUntil(what = "the details closed") { page.isFinishing }
        assertEquals("This reward is no longer available", toast())
    }
}
