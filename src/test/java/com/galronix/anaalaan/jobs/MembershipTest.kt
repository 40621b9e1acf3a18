package com.galronix.anaalaan.jobs

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.galronix.anaalaan.ANAppTest
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.activity.ANMembershipUpgradeActivity
import com.galronix.anaalaan.activity.TestActivity
import com.galronix.anaalaan.billing.BillingRepository
import com.galronix.anaalaan.billing.ProductSkuDetails
import com.galronix.anaalaan.utils.ANPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Membership upgrade. Play billing isn't here, so the app hears "billing unavailable"; only these
 * tests make a purchase pass, by handing the app what Google Play would. Also the billing test screen.
 */
class MembershipTest : ANAppTest() {

    /** My points (page 18) and the upgrade screen it opens, with its cost loaded. */
    private fun upgradeScreen(): Pair<ActivityController<ANContainerActivity>, ANMembershipUpgradeActivity> {
        val home = home()
        home.findViewById<View>(R.id.accounts_menu).findViewById<View>(R.id.my_rank_layout).performClick()
        val page = Robolectric.buildActivity(ANContainerActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val rank = page.get()
        waitUntil(what = "my points") { rank.findViewById<TextView>(R.id.referral_code)?.text == "AHMED100" }
        // The app keeps this icon hidden (ANMyRankFragment.initViews); its listener is the app's way in.
        rank.findViewById<View>(R.id.upload).performClick()
        val up = next(rank) as ANMembershipUpgradeActivity
        waitUntil(what = "the cost") { up.membershipUpgradePoint == 100 }
        // The product id comes in its own answer; billing is set up for it, and unavailable here.
        waitUntil(what = "billing's answer") { toast() == "الدفع غير متاح" }
        return page to up
    }

    /** Pages to the last slide and confirms the cost of 100 points. */
    private fun confirm(up: Activity) {
        click(up, R.id.button_next)
        click(up, R.id.button_next)
        assertEquals("ترقية العضوية", up.findViewById<TextView>(R.id.button_next).text)
        assertEquals("100 نقطة", up.findViewById<TextView>(R.id.cost_label).text.toString())
        click(up, R.id.button_next)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("تكلفة الترقية 100 نقطة", dialog.findViewById<TextView>(R.id.message).text)
        dialog.findViewById<View>(R.id.yes).performClick()
    }

    private fun purchase(state: Int) = Purchase("""{"orderId":"GPA.3301-7777","packageName":"com.galronix.anaalaan",
        "productId":"membership_upgrade","purchaseTime":1700000000000,"purchaseState":$state,"purchaseToken":"play-token-1"}""", "sig")

    @Test
    fun unpaidUpgradeStaysAtTierOne() {
        val (_, up) = upgradeScreen()
        confirm(up)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, ANPreference.getTier(up))
        assertEquals(false, up.isFinishing)
    }

    @Test
    fun paidUpgradeRaisesTheTier() {
        val (rank, up) = upgradeScreen()
        // What Google Play would answer: the product's details, then the purchase once paid.
        up.inappSkuDetailsList(arrayListOf(ProductSkuDetails(true, "membership_upgrade", "inapp", "AED 20", "Upgrade", "Tier up",
            """{"productId":"membership_upgrade","type":"inapp","price":"AED 20"}""")))
        confirm(up)
        val play = BillingRepository.getInstance(app, up)
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        play.onPurchasesUpdated(ok, mutableListOf(purchase(4))) // pending: not paid yet
        play.onPurchasesUpdated(ok, mutableListOf(purchase(0)))
        waitUntil(what = "the upgrade") { ANPreference.getTier(up) == 2 }
        assertEquals(R.drawable.user_tier_two, shadowOf(up.findViewById<ImageView>(R.id.tire_image).drawable).createdFromResId)
        val done = ShadowDialog.getLatestDialog()
        assertEquals("Your membership was upgraded", done.findViewById<TextView>(R.id.message).text)
        done.findViewById<View>(R.id.ok).performClick()
        assertEquals(true, up.isFinishing)
        rank.pause().resume() // back on my points
        assertEquals("عضو مشارك", rank.get().findViewById<TextView>(R.id.tier).text)
    }

    @Test
    fun billingTestScreenBuysNothingWithoutPlay() {
        // Nothing in the app starts TestActivity: it is a developer's screen, launched here directly.
        val screen = launch(TestActivity::class.java)
        click(screen, R.id.purchase)
        assertNull(screen.subscriptionDetails)
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
