/*
 * Runs a three-slide membership upgrade walkthrough and completes the upgrade through Google Play
 * Billing and the app's server. On creation it builds the ViewPager, dots and indicator, requests
 * the upgrade point cost for the last slide's label, and asks the server for the product id, which
 * initInApp passes to BillingViewModel. SKU details come back through the BillingCallBack methods
 * into inAppProdDetails. On the last slide the next button opens a confirmation dialog whose yes
 * button starts the purchase in upgradeTier and sets isPurchaseRequested. When purchaseDetails
 * then arrives, upgradeTierApiCall sends the matching purchase to the server, stores the returned
 * tier and shows a success dialog that closes the activity.
 */
package com.galronix.anaalaan.activity

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.Purchase
import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.UpgradeTierRequest
import com.galronix.anaalaan.api.response.membershipupgrade.ANMembershipUpgradePointResponse
import com.galronix.anaalaan.api.response.membershipupgrade.ANProductIdRequest
import com.galronix.anaalaan.api.response.membershipupgrade.ANProductIdResponse
import com.galronix.anaalaan.api.response.membershipupgrade.ANUpgradeTierResponse
import com.galronix.anaalaan.app.ANApplication
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.billing.BillingRepository
import com.galronix.anaalaan.billing.BillingViewModel
import com.galronix.anaalaan.billing.ProductSkuDetails
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.siyamed.shapeimageview.CircularImageView
import com.pixelcan.inkpageindicator.InkPageIndicator

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements BillingRepository.BillingCallBack so that the BillingViewModel created in initInApp
 * can report SKU details, purchases and billing unavailability back to this activity.
 */
class ANMembershipUpgradeActivity : ANBaseActivity(), BillingRepository.BillingCallBack {
    private var viewPager: ViewPager? = null
    private var myViewPagerAdapter: MyViewPagerAdapter? = null
    private var dotsLayout: LinearLayout? = null
    /**
     * Rebuilt by addBottomDots on every page change, with one entry per slide layout.
     */
    private var dots = emptyArray<TextView?>()
    /**
     * Set once in onCreate before the adapter is created; the adapter, the click handler and the
     * page listener all read it with !!, so it must be assigned first.
     */
    private var layouts: IntArray? = null
    private var btnNext: TextView? = null
    /**
     * Cost shown in cost_label and in the confirmation dialog. It stays 0 until the point request
     * succeeds with an amount, so a failed request leaves the dialog showing 0.
     */
    var membershipUpgradePoint: Int? = 0
    /**
     * Filled by subsSkuDetailsList. Like inAppProdDetails, it stays null until initInApp runs, so
     * upgradeTier returns early while no product id has arrived.
     */
    private var subsProdDetails: ArrayList<ProductSkuDetails>? = null
    private var inAppProdDetails: ArrayList<ProductSkuDetails>? = null
    /**
     * SKU lists handed to BillingViewModel.initialize. getPurchaseType returns "inapp", so the
     * product id goes into inAppSkus and subsSkus stays empty.
     */
    private var subsSkus: ArrayList<String>? = null
    private var inAppSkus: ArrayList<String>? = null
    /**
     * Latest purchase list from the billing callback; getPurchaseDetails filters it by the
     * requested SKU.
     */
    private var purchaseResult: ArrayList<Purchase>? = null
    private var billingViewModel: BillingViewModel? = null
    /**
     * Set by upgradeTier and cleared in purchaseDetails, so a purchase list triggers the server
     * call only after a purchase has been started from this screen.
     */
    private var isPurchaseRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ANUtils.setLanguage(this, "ar")

        // Make activity full screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // Lets the layout extend under the status bar; changeStatusBarColor then makes that
            // bar transparent.
            val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = uiOptions
        }

        setContentView(R.layout.activity_membership_upgrade)

        viewPager = findViewById<View>(R.id.view_pager) as ViewPager?
        viewPager?.offscreenPageLimit = 3
        dotsLayout = findViewById<View>(R.id.layoutDots) as LinearLayout?
        btnNext = findViewById<View>(R.id.button_next) as TextView?
        val customIndicator = findViewById<InkPageIndicator>(R.id.indicator)

        // layouts of all welcome sliders
        layouts = intArrayOf(
            R.layout.membership_slide1,
            R.layout.membership_slide2,
            R.layout.membership_slide3
        )

        // adding bottom dots
        addBottomDots(0)

        // making notification bar transparent
        changeStatusBarColor()
        // Created after layouts is set because getCount and instantiateItem read layouts!!.
        myViewPagerAdapter = MyViewPagerAdapter()
        viewPager?.adapter = myViewPagerAdapter
        // The listener property is initialised at construction time, before onCreate runs, so it
        // is non-null here.
        viewPager?.addOnPageChangeListener(viewPagerPageChangeListener)
        customIndicator.setViewPager(viewPager)

        // Load membership upgrade point
        membershipUpgradePointGet()
        // On pages before the last, this moves one page forward; on the last page it opens the
        // cost confirmation. Setting currentItem also fires onPageSelected, which repeats the same
        // last-page setup.
        btnNext?.setOnClickListener {
            // checking for last page
            // if last page the upgrade cost confirmation will be shown
            val current = getItem(+1)
            // Example: on page 1, current is 2, which is below 3, so the pager moves to the last
            // page; on page 2, current is 3, so the else branch opens the dialog.
            if (current < layouts!!.size) {
                // move to next screen
                viewPager?.currentItem = current
                btnNext?.text = resources.getString(R.string.next)
                findViewById<ANHelveticaNeueTextView>(R.id.cost_label)?.visibility =
                    View.INVISIBLE
                // Reached when the move lands on the last slide. It fills the profile card from
                // saved preferences and shows the cost label.
                if (current == layouts!!.size - 1) {
                    btnNext?.text = resources.getString(R.string.membership_upgrade)
                    findViewById<ANHelveticaNeueTextView>(R.id.cost_label)?.visibility =
                        View.VISIBLE
                    // The run branch sets the launcher icon as background when no profile picture
                    // is saved.
                    ANPreference.getProfilePic(activityContext)?.let { profilePic ->
                        findViewById<CircularImageView>(R.id.profile_pic)?.let {
                            it.loadImage(
                                profilePic
                            )
                        }
                    } ?: kotlin.run {
                        findViewById<CircularImageView>(R.id.profile_pic)?.background =
                            ANUtils.getDrawable(activityContext, R.drawable.ic_launcher_round)
                    }

                    // Setting user name
                    if (ANPreference.getUserName(activityContext) != null)
                        findViewById<ANHelveticaNeueBoldTextView>(R.id.profile_name)?.text = ANPreference.getUserName(activityContext)

                    // Set image and tier name as per the user tier
                    when (ANPreference.getTier(activityContext)) {
                        // Tiers 1 to 3 each pick an image and a name; any other stored tier leaves
                        // both views unchanged.
                        1 -> {
                            findViewById<ImageView>(R.id.tire_image)?.setImageResource(R.drawable.star)
                            findViewById<ANHelveticaNeueTextView>(R.id.tier_name)?.text =
                                resources.getString(R.string.follow_up_members)
                        }
                        2 -> {
                            findViewById<ImageView>(R.id.tire_image)?.setImageResource(R.drawable.user_tier_two)
                            findViewById<ANHelveticaNeueTextView>(R.id.tier_name)?.text =
                                resources.getString(R.string.text_joint_member)
                        }
                        3 -> {
                            findViewById<ImageView>(R.id.tire_image)?.setImageResource(R.drawable.user_tier_three)
                            findViewById<ANHelveticaNeueTextView>(R.id.tier_name)?.text =
                                resources.getString(R.string.leading_mebers)
                        }
                    }
                } else {
                    btnNext?.text = getString(R.string.next)
                    findViewById<ANHelveticaNeueTextView>(R.id.cost_label)?.visibility =
                        View.INVISIBLE
                }
            } else {
                // Passes the cost loaded by membershipUpgradePointGet, or 0 if it has not arrived.
                upgradeCost(membershipUpgradePoint)
            }
        }

        // Runs after the UI is built; billing is only set up once this request returns a product
        // id.
        getProductId()
    }

    /**
     * Fetches the product id for the upgrade. The progress indicator started here is stopped on
     * both success and failure. Status 10000 starts billing setup, 30000 logs out and shows the
     * message, and any other status is ignored.
     */
    private fun getProductId() {
        requestDidStart()
        val requestBody = ANProductIdRequest()
        requestBody.deviceType = "Android"
        ANRetrofitClient.create(activityContext).getProductId(requestBody)
            .enqueue(object : Callback<ANProductIdResponse> {
                override fun onResponse(
                    call: Call<ANProductIdResponse>,
                    response: Response<ANProductIdResponse>
                ) {
                    requestDidFinish()
                    // A null body, such as on a non-2xx response, is silently ignored once the
                    // progress indicator is hidden.
                    response.body()?.let {
                        when (it.statusCode) {
                            10000 -> {
                                // With a null or empty productId, initInApp returns without
                                // creating the billing model, so the upgrade cannot start.
                                initInApp(it.data?.productId)
                            }
                            30000 -> {
                                logout()
                                showToast(it.message)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ANProductIdResponse>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.message)
                }

            })
    }

    /**
     * Make membership upgrade point request
     */
    private fun membershipUpgradePointGet() {
        // Unlike the other requests, this one shows no progress indicator. A failure only shows a
        // toast and leaves membershipUpgradePoint at 0.
        ANRetrofitClient.create(activityContext).membershipUpgradePoint()
            .enqueue(object : Callback<ANMembershipUpgradePointResponse> {
                override fun onFailure(call: Call<ANMembershipUpgradePointResponse>, t: Throwable) {
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANMembershipUpgradePointResponse>,
                    response: Response<ANMembershipUpgradePointResponse>
                ) {
                    response.body()?.let {
                        when (it.statusCode) {
                            10000 -> {
                                // Example: an amount that converts to 50 makes the label read with
                                // "50" in place of "##", and later calls to upgradeCost use 50.
                                it.data?.upgradeAmount?.toInt()?.let { point ->
                                    membershipUpgradePoint = point
                                    // Uses a non-null lookup, so cost_label must be present in the
                                    // view tree when the response arrives.
                                    findViewById<ANHelveticaNeueTextView>(R.id.cost_label).text =
                                        resources.getString(R.string.referred_by_point_label)
                                            .replace("##", point.toString(), true)
                                }
                            }
                            // This relies on activityContext returning an ANBaseActivity.
                            30000 -> (activityContext as ANBaseActivity).logout()
                            else -> {
                                showToast(it.message)
                            }
                        }
                    }
                }

            })
    }

    private fun addBottomDots(currentPage: Int) {
        // One bullet TextView per slide; an empty or null layouts gives no dots, and the
        // isNotEmpty check below then skips the highlight.
        dots = arrayOfNulls(layouts?.size ?: 0)
        val colorsActive = resources.getIntArray(R.array.array_dot_active)
        val colorsInactive = resources.getIntArray(R.array.array_dot_inactive)
        // Old dots are removed first so that repeated calls do not stack bullets.
        dotsLayout!!.removeAllViews()
        for (i in dots.indices) {
            dots[i] = TextView(this)
            dots[i]?.text = Html.fromHtml("&#8226;")
            dots[i]?.textSize = 35f
            // Colours are picked by page index from both resource arrays, so each array needs at
            // least as many entries as there are slides. Example: on page 2, every dot gets
            // colorsInactive[2] and dot 2 gets colorsActive[2].
            dots[i]?.setTextColor(colorsInactive[currentPage])
            dotsLayout!!.addView(dots[i])
        }
        if (dots.isNotEmpty()) dots[currentPage]?.setTextColor(colorsActive[currentPage])
    }

    private fun getItem(i: Int): Int {
        // Returns the page index offset by i without bounds checking; the caller compares the
        // result with layouts.size.
        return viewPager!!.currentItem + i
    }

    /**
     * Shows a non-cancelable confirmation with the cost filled into the "##" placeholder; only the
     * two buttons can close it.
     */
    private fun upgradeCost(upgradeAmount: Int?) {
        // Upgrade confirmation
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_reward_confirmation)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)

        // Size the dialog to almost the whole screen
        val display = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        // Example: a 1080 x 1920 display gives a 1060 x 1840 dialog window.
        val width = size.x - 20
        val height = size.y - 80
        val layoutParams = WindowManager.LayoutParams()
        // The current window attributes are copied first so that only width and height change.
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = width
        layoutParams.height = height
        dialog.window?.attributes = layoutParams

        // Setting message
        val message = dialog.findViewById<TextView>(R.id.message)
        message.text =
            resources.getString(R.string.cost_of_upgrade_label).replace("##",upgradeAmount.toString(), true)

        // Setting image
        val image = dialog.findViewById<ImageView>(R.id.main_image)
        image.setImageResource(R.drawable.upgrade_dialog_label)
        val btnNo = dialog.findViewById<ANHelveticaNeueBoldTextView>(R.id.no)
        btnNo.text = resources.getString(R.string.cancel)
        val btnYes = dialog.findViewById<View>(R.id.yes)
        // Starts the billing purchase. The server call follows later, from purchaseDetails, once
        // billing reports the purchase.
        btnYes.setOnClickListener {
            upgradeTier()
            dialog.dismiss()
        }
        // This is the same R.id.no view as btnNo, looked up again to attach the dismiss listener.
        val btnNo1 = dialog.findViewById<View>(R.id.no)
        btnNo1.setOnClickListener { dialog.dismiss() }
        if (!dialog.isShowing) dialog.show()
    }


    /**
     * Make upgrade Tier request
     */
    private fun upgradeTierApiCall() {
        // Only purchases whose first SKU matches the requested product are sent; with none, no
        // request is made and no progress indicator is shown.
        val purchaseDetails = getPurchaseDetails()
        if (purchaseDetails.isNullOrEmpty()) return
        requestDidStart()
        val requestBody = UpgradeTierRequest()
        requestBody.deviceId = ANPreference.getDeviceId(activityContext)
        requestBody.deviceType = "Android"
        // Order id, SKU and token all come from the first matching purchase.
        requestBody.orderId = purchaseDetails[0].orderId
        requestBody.productId = purchaseDetails[0].skus[0]
        requestBody.purchaseToken = purchaseDetails[0].purchaseToken
        requestBody.type = getPurchaseType()
        ANRetrofitClient.create(activityContext).upgradeTier(requestBody)
            .enqueue(object : Callback<ANUpgradeTierResponse> {
                override fun onFailure(call: Call<ANUpgradeTierResponse>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANUpgradeTierResponse>,
                    response: Response<ANUpgradeTierResponse>
                ) {
                    requestDidFinish()
                    response.body()?.let {
                        when (it.statusCode) {
                            10000 -> {
                                val message = it.message
                                it.data?.let { data ->
                                    ANPreference.setTier(activityContext, data.tier!!)
                                    Log.e("BillingTest", "Tier upgraded: ${data.tier}")
                                    // Sets a flag on the app-wide constants object that records
                                    // the upgrade for code outside this activity.
                                    ANConstants.IS_TIER_UPGRADED = true
                                    // Tier 1 uses user_tier_one here, while the slide setup uses
                                    // the star image for tier 1.
                                    when (data.tier!!) {
                                        1 -> {
                                            findViewById<ImageView>(R.id.tire_image).setImageResource(
                                                R.drawable.user_tier_one
                                            )
                                        }
                                        2 -> {
                                            findViewById<ImageView>(R.id.tire_image).setImageResource(
                                                R.drawable.user_tier_two
                                            )
                                        }
                                        3 -> {
                                            findViewById<ImageView>(R.id.tire_image).setImageResource(
                                                R.drawable.user_tier_three
                                            )
                                        }
                                    }
                                    findViewById<ANHelveticaNeueTextView>(R.id.cost_label).visibility =
                                        View.INVISIBLE
                                    // The OK button of this dialog finishes the activity.
                                    successDialog(message)
                                }
                            }
                            30000 -> (activityContext as ANBaseActivity).logout()
                            else -> {
                                showToast(it.message)
                            }
                        }

                        // Runs after the when for every status, so any non-null message is also
                        // shown as a toast, including on success.
                        it.message?.let { message ->
                            showToast(message)
                        }
                    }
                }

            })
    }

    /**
     * Show success dialog
     * @param message Message to show.
     */
    private fun successDialog(message: String?) {
        // Shows a non-cancelable result dialog sized like the confirmation dialog; its OK button
        // dismisses it and closes the activity.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_reward_ok)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)

        // Size the dialog to almost the whole screen
        val display = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x - 20
        val height = size.y - 80
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = width
        layoutParams.height = height
        dialog.window?.attributes = layoutParams

        // Setting message
        val message_tv = dialog.findViewById<TextView>(R.id.message)
        message_tv.text = message

        // Setting image
        val image = dialog.findViewById<ImageView>(R.id.image)
        image.setImageResource(R.drawable.ic_reward_claimed)
        val btnOk = dialog.findViewById<View>(R.id.ok)
        // Dismissed before finish so the dialog window is gone before the activity is torn down.
        btnOk.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        if (!dialog.isShowing) dialog.show()
    }

    /**
     * Change statusbar color.
     */
    private fun changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            // On Lollipop and later, this flag is needed for the window to draw the system bar
            // background, so the transparent statusBarColor takes effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * View pager adapter
     */
    inner class MyViewPagerAdapter : PagerAdapter() {
        /**
         * Inflates one page per entry in layouts. Each page view is its own key object, so
         * isViewFromObject compares by identity.
         */
        private var layoutInflater: LayoutInflater? = null
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            layoutInflater =
                getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The view is inflated with attachToRoot false and then added by hand, because
            // instantiateItem must add the page to the container itself.
            val view = layoutInflater!!.inflate(layouts!![position], container, false)
            container.addView(view)
            return view
        }

        override fun getCount(): Int {
            return layouts!!.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        /**
         * Removes only the page view; with offscreenPageLimit at 3 and three slides, the pager
         * does not call this while paging.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val view = obj as View
            container.removeView(view)
        }
    }

    /**
     * View pager page change listener
     */
    private var viewPagerPageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            // Called for swipes and for programmatic moves. It redraws the dots, then either fills
            // the profile card and shows the cost label on the last slide, or hides the label on
            // the others.
            override fun onPageSelected(position: Int) {
                addBottomDots(position)

                // changing the next button text
                if (position == layouts!!.size - 1) {
                    // last page. make button text to membership upgrade
                    btnNext?.text = resources.getString(R.string.membership_upgrade)
                    findViewById<ANHelveticaNeueTextView>(R.id.cost_label)?.visibility =
                        View.VISIBLE
                    // Unlike the click handler, this profile_pic lookup is not null-safe.
                    val profilePic = ANPreference.getProfilePic(activityContext)
                    if (profilePic != null) {
                        findViewById<CircularImageView>(R.id.profile_pic).loadImage(
                            profilePic
                        )
                    } else {
                        findViewById<CircularImageView>(R.id.profile_pic)?.background =
                            ANUtils.getDrawable(activityContext, R.drawable.ic_launcher_round)
                    }
                    if (ANPreference.getUserName(activityContext) != null)
                        findViewById<ANHelveticaNeueBoldTextView>(R.id.profile_name)?.text = ANPreference.getUserName(activityContext)
                    // Set image and tier name as per the user tier
                    when (ANPreference.getTier(activityContext)) {
                        1 -> {
                            findViewById<ImageView>(R.id.tire_image)?.setImageResource(R.drawable.star)
                            findViewById<ANHelveticaNeueTextView>(R.id.tier_name)?.text =
                                resources.getString(R.string.follow_up_members)
                        }
                        2 -> {
                            findViewById<ImageView>(R.id.tire_image)?.setImageResource(R.drawable.user_tier_two)
                            findViewById<ANHelveticaNeueTextView>(R.id.tier_name)?.text =
                                resources.getString(R.string.text_joint_member)
                        }
                        3 -> {
                            findViewById<ImageView>(R.id.tire_image)?.setImageResource(R.drawable.user_tier_three)
                            findViewById<ANHelveticaNeueTextView>(R.id.tier_name)?.text =
                                resources.getString(R.string.leading_mebers)
                        }
                    }
                } else {
                    // still pages are left
                    btnNext?.text = getString(R.string.next)
                    findViewById<ANHelveticaNeueTextView>(R.id.cost_label)?.visibility =
                        View.INVISIBLE
                }
            }

            override fun onPageScrolled(
                arg0: Int,
                arg1: Float,
                arg2: Int
            ) {
            }

            override fun onPageScrollStateChanged(arg0: Int) {}
        }


    /**
     * Init inApp billing process
     */
    private fun initInApp(productId: String?) {
        // Returns with nothing set up for a null or empty id, leaving billingViewModel and both
        // detail lists null.
        if (productId.isNullOrEmpty()) return
        inAppSkus = ArrayList()
        subsSkus = ArrayList()
        // Places the product id in the list matching the purchase type; since getPurchaseType
        // returns "inapp", only inAppSkus receives it.
        when (getPurchaseType()) {
            "subs" -> {
                subsSkus?.add(productId)
            }
            "inapp" -> {
                inAppSkus?.add(productId)
            }
        }
        subsProdDetails = ArrayList()
        inAppProdDetails = ArrayList()
        // Built from the application instance instead of this activity and closed in onDestroy.
        // Passing this as the callback routes results to the overrides below.
        billingViewModel = BillingViewModel(ANApplication.instance as Application)
        billingViewModel?.initialize(inAppSkus!!, subsSkus!!, this)
    }

    /**
     * Adds to inAppProdDetails; if initInApp has not created the list, the ?. drops the details.
     */
    override fun inappSkuDetailsList(productSkuDetails: ArrayList<ProductSkuDetails>) {
        inAppProdDetails?.addAll(productSkuDetails)
        Log.e("BillingTest", "InApp: $productSkuDetails")
    }

    override fun subsSkuDetailsList(productSkuDetails: ArrayList<ProductSkuDetails>) {
        subsProdDetails?.addAll(productSkuDetails)
        Log.e("BillingTest", "sub: $productSkuDetails")
    }

    /**
     * Stores every reported purchase list, but calls the server only when a purchase was started
     * here. The flag is then cleared, so later reports do not resend the request.
     */
    override fun purchaseDetails(purchaseDetails: ArrayList<Purchase>) {
        Log.e("BillingTest", "purchase: $purchaseDetails")
        purchaseResult = purchaseDetails
        if (isPurchaseRequested) {
            upgradeTierApiCall()
            isPurchaseRequested = false
        }
    }

    /**
     * Only shows a toast; the product detail lists stay empty, so upgradeTier then does nothing.
     */
    override fun billingUnavailable() {
        showToast(getString(R.string.billing_unavailable))
    }

    /**
     * Start the purchase of the membership upgrade
     */
    private fun upgradeTier() {
        // Requires SKU details already delivered by the billing callback. If the lists are null or
        // empty, it returns without setting isPurchaseRequested, and the yes button has no visible
        // effect.
        when (getPurchaseType()) {
            "subs" -> {
                if (subsProdDetails.isNullOrEmpty()) return
                isPurchaseRequested = true
                billingViewModel?.makePurchase(
                    activityContext as Activity,
                    subsProdDetails!![0]
                )
            }
            "inapp" -> {
                if (inAppProdDetails.isNullOrEmpty()) return
                isPurchaseRequested = true
                billingViewModel?.makePurchase(
                    activityContext as Activity,
                    inAppProdDetails!![0]
                )
            }
        }
    }

    /**
     * Get purchase details matching the requested SKU
     */
    private fun getPurchaseDetails(): List<Purchase>? {
        // Compares the first SKU of each purchase with the single requested SKU. The !! holds
        // because this only runs after a purchase, which needs initInApp to have created the SKU
        // lists.
        return when (getPurchaseType()) {
            "subs" -> {
                purchaseResult?.filter { it.skus[0] == subsSkus!![0] }
            }
            "inapp" -> {
                purchaseResult?.filter { it.skus[0] == inAppSkus!![0] }
            }
            else -> null
        }
    }

    override fun onDestroy() {
        // Closes the billing connection opened by BillingViewModel.initialize before the activity
        // is destroyed.
        billingViewModel?.closeConnection()
        super.onDestroy()
    }

    /**
     * Get purchase type
     */
    private fun getPurchaseType(): String {
        // Returns "inapp", which selects the in-app branches of initInApp, upgradeTier and
        // getPurchaseDetails and is sent as the type in the upgrade request.
        return "inapp"
    }
}
