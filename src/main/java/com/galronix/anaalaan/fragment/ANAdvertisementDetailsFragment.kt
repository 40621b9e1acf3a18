/*
 * Shows one advertisement passed in the arguments: its title, its description, a swipeable media
 * pager, and contact and social buttons that are hidden when their value is null. onViewCreated
 * reads the argument and then builds the pager, fills it with one ANPostInfoMediaFragment per
 * image, and wires every button to onClick. When the ad offers points that are not yet collected,
 * an overlay covers the pager and any click opens a reward dialog. The dialog's OK button posts
 * viewAds, and a success status hides the overlay and sets isAdsViewed so later clicks act
 * normally. Calling needs CALL_PHONE on API 23 and above, and phoneNumber carries the number
 * across the permission request.
 */
package com.galronix.anaalaan.fragment

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANWebActivity
import com.galronix.anaalaan.adapter.ANPagerAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANViewAdsRequest
import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.api.response.posts.ANPostResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.app.ANPermissionHandler
import com.galronix.anaalaan.fragment.post.ANPostInfoMediaFragment
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.views.ANGothamBoldTextView
import com.galronix.anaalaan.views.ANGothamBookTextView
import com.pixelcan.inkpageindicator.InkPageIndicator
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANAdvertisementDetailsFragment : ANBaseFragment(), View.OnClickListener {

    /**
     * Set only from the "ADD_DATA" argument; when it is absent, initData leaves the layout's
     * default views and onClick never shows the reward dialog.
     */
    private var advertisementData: ANPostResponse.AdvertisementData? = null
    /**
     * Stored by callPhone so onRequestPermissionsResult can dial the same number once the user
     * grants permission.
     */
    private var phoneNumber: String? = null
    private val PERMISSION_REQUEST_CODE = 0x01
    var adapter: ANPagerAdapter? = null
    /**
     * Blocks a second reward dialog from stacking; it is set when the dialog is shown and cleared
     * only by the dialog's OK button.
     */
    private var isDialogShowing: Boolean = false
    /**
     * Set only by a successful viewAds response; from then on onClick skips the reward dialog even
     * though isPointAvailable stays true.
     */
    private var isAdsViewed: Boolean = false
    private var permissionDialog: Dialog? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_advertisement_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // The cast below throws ClassCastException if "ADD_DATA" holds any serializable other
            // than AdvertisementData.
            val bundle = it.getSerializable("ADD_DATA")
            if (bundle != null) {
                advertisementData = bundle as ANPostResponse.AdvertisementData?
            }
        }

        // Order matters: initData adds pages to the adapter that initViews creates, and the
        // listeners need the inflated views.
        initViews()
        initData()
        setOnClickListener()
    }

    private fun initViews() {
        adapter = ANPagerAdapter(childFragmentManager)
        ANUtils.setImageSize(activityContext, requireView().findViewById(R.id.pager_layout),
                ANUtils.getDimen(activityContext, R.dimen.padding_small))
        requireView().findViewById<ViewPager>(R.id.image_pager).adapter = adapter
        // The indicator follows the same ViewPager that holds the adapter, so it shows one dot per
        // page added in initData.
        requireView().findViewById<InkPageIndicator>(R.id.indicator)
                .setViewPager(requireView().findViewById<ViewPager>(R.id.image_pager))
        // Empties the page list so that initData's images are the only pages.
        adapter!!.fragments.clear()
    }

    private fun initData() {
        advertisementData?.let {
            ANUtils.setValueToView(requireView().findViewById<ANGothamBoldTextView>(R.id.advertisement_title), it.title)
            ANUtils.setValueToView(requireView().findViewById<ANGothamBookTextView>(R.id.advertisement_description), it.description)

            // Each button is hidden only when its value is null; an empty string keeps it visible.
            if (it.facebookLink == null) requireView().findViewById<ImageView>(R.id.facebookLink).visibility = View.GONE
            if (it.twitterLink == null) requireView().findViewById<ImageView>(R.id.twitterLink).visibility = View.GONE
            if (it.instagramLink == null) requireView().findViewById<ImageView>(R.id.instagramLink).visibility = View.GONE
            if (it.websiteLink == null) requireView().findViewById<ANGothamBoldTextView>(R.id.learnMore).visibility = View.GONE
            if (it.email == null) requireView().findViewById<ImageView>(R.id.email).visibility = View.GONE
            if (it.phone == null) requireView().findViewById<ImageView>(R.id.phone).visibility = View.GONE
            // The indicator is hidden only for exactly one image; a null list gives size null,
            // which is not 1, so the indicator stays visible, just as it does for 0 or 3 images.
            if (it.images?.size == 1) {
                requireView().findViewById<InkPageIndicator>(R.id.indicator).visibility = View.GONE
            } else {
                requireView().findViewById<InkPageIndicator>(R.id.indicator).visibility = View.VISIBLE
            }

            // Each image becomes one page, and notifyDataSetChanged runs after every add, so three
            // images trigger three refreshes.
            it.images?.forEach { image ->
                val bundle = Bundle()
                bundle.putString("MEDIA_TYPE_URL", image.url)
                bundle.putString("MEDIA_TYPE", image.mediaType)
                bundle.putString("MEDIA_THUMP_IMG", image.image)
                val postFragment = ANPostInfoMediaFragment()
                postFragment.arguments = bundle
                adapter!!.fragments.add(postFragment)
                adapter!!.notifyDataSetChanged()
            }
            // Bringing the overlay to the front lets it catch taps over the pager; its click goes
            // to onClick, which opens the reward dialog.
            if (it.isPointAvailable == true) {
                requireView().findViewById<RelativeLayout>(R.id.viewpagerOverlay).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.viewpagerOverlay).bringToFront()
            }
        }
    }

    private fun showAdsPointsDialog(advertisementData: ANPostResponse.AdvertisementData) {
        if (isDialogShowing) return
        val dialog = Dialog(activityContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_reward_ok)
        if (dialog.window != null) dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)

        // The dialog is sized to the display less 20 px in width and 80 px in height; for example,
        // 1080x1920 gives 1060x1840.
        val display = (activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x - 20
        val height = size.y - 80
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = width
        layoutParams.height = height
        dialog.window?.attributes = layoutParams

        dialog.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.point)
        // "##" in the message string is replaced, ignoring case, by the ad's points, or by "0"
        // when advertisementPoint is null.
        advertisementData.advertisementPoint?.let { dialog.findViewById<TextView>(R.id.message).text = getString(R.string.ads_page_message_label).replace("##", it, true) }
                ?: run { dialog.findViewById<TextView>(R.id.message).text = getString(R.string.ads_page_message_label).replace("##", "0", true) }
        // The dialog is not cancelable, so OK is the only way out; it dismisses the dialog, posts
        // viewAds and allows the dialog to be shown again.
        dialog.findViewById<View>(R.id.ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                viewAds(advertisementData.advertisementId)
                isDialogShowing = false
            }
        })
        if (!dialog.isShowing) {
            dialog.show()
            isDialogShowing = true
        }
    }

    private fun viewAds(advertisementId: String?) {
        // requestDidStart is paired with requestDidFinish in both callbacks.
        requestDidStart()
        val request = ANViewAdsRequest()
        request.advertisementId = advertisementId
        ANRetrofitClient.create(activityContext).viewAds(request).enqueue(object : Callback<ANBaseResponse> {
            override fun onFailure(call: Call<ANBaseResponse>, t: Throwable) {
                showToast(t.localizedMessage)
                requestDidFinish()
            }

            override fun onResponse(call: Call<ANBaseResponse>, response: Response<ANBaseResponse>) {
                requestDidFinish()
                response.body()?.let {
                    // A success status hides the overlay and sets both viewed flags. A session-out
                    // status logs out through the host activity, which must be an ANBaseActivity.
                    // Any other status shows the server's message.
                    if (ANApiConstants.SUCCESS_CODE == it.statusCode) {
                        ANConstants.IS_ADVERTISEMENT_VIEWED = true
                        isAdsViewed = true
                        // view is read with a safe call because the fragment's view may be gone by
                        // the time the response arrives.
                        view?.findViewById<RelativeLayout>(R.id.viewpagerOverlay)?.visibility = View.GONE
                    } else if (ANApiConstants.SESSION_OUT_CODE == it.statusCode) {
                        (activityContext as ANBaseActivity).logout()
                    } else {
                        showToast(it.message)
                    }
                } ?: run {
                    // A missing body, as with a non-2xx response, still ends the request but shows
                    // a toast with a null message.
                    showToast(null)
                }
            }
        })
    }

    private fun setOnClickListener() {
        requireView().findViewById<ImageView>(R.id.twitterLink).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.instagramLink).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.facebookLink).setOnClickListener(this)
        requireView().findViewById<ANGothamBoldTextView>(R.id.learnMore).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.phone).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.email).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.viewpagerOverlay).setOnClickListener(this)
    }

    override fun onClick(view: View?) {

        // Any click shows the points dialog first while the ad's points have not been collected
        advertisementData?.let {
            // Returning here means the tapped button's own action does not run; the user has to
            // tap it again after the points are collected.
            if (it.isPointAvailable == true && !isAdsViewed) {
                showAdsPointsDialog(it)
                return
            }
        }

        // The overlay's id has no branch here, so once the points are collected an overlay tap
        // does nothing.
        when (view!!.id) {
            R.id.facebookLink -> advertisementData?.let {
                showWebActivity(it.facebookLink)
            }
            R.id.twitterLink -> advertisementData?.let {
                showWebActivity(it.twitterLink)
            }
            R.id.instagramLink -> advertisementData?.let {
                showWebActivity(it.instagramLink)
            }
            R.id.learnMore -> advertisementData?.let {
                showWebActivity(it.websiteLink)
            }
            R.id.phone -> advertisementData?.let {
                it.phone?.let { it1 -> callPhone(it1) }
            }
            R.id.email -> advertisementData?.let {
                sendToEmail(it.email as String)
            }
        }
    }

    private fun callPhone(phone: String) {
        phoneNumber = phone
        // Below API 23 the permission is granted at install, so the number is dialled directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ANUtils.checkCallPermission(activityContext)) {
                ANUtils.call(activityContext, phoneNumber as String)
            } else {
                requestPermission()
            }
        } else {
            ANUtils.call(activityContext, phoneNumber as String)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // Only the first result is checked, since a single permission is requested; a
                // denial leaves the call undone.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ANUtils.call(activityContext, phoneNumber as String)
                }
            }
        }

    }

    /**
     * Sends a plain-text share intent with the recipient in an array, as EXTRA_EMAIL expects, and
     * fixed body text.
     */
    private fun sendToEmail(email: String) {
        val intent = Intent()
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, "Description text")
        intent.type = "text/plain"
        startActivity(intent)
    }

    /**
     * A null link does nothing; otherwise ANWebActivity receives it under the "URL" extra.
     */
    private fun showWebActivity(url: String?) {
        if (url != null) {
            val intent = Intent(activityContext, ANWebActivity::class.java)
            intent.putExtra("URL", url)
            startActivity(intent)
        }
    }

    private fun requestPermission() {
        // When a rationale is due, the app's own dialog explains the need first and requests the
        // permission only from allowPermission; cancelling does nothing. An explanation dialog
        // that is already showing is not opened twice.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
            permissionDialog?.let {
                if (it.isShowing) return
            }

            permissionDialog = ANUtils.permissionDialog(activityContext,
                    getString(R.string.access_call_permission),
                    object : ANPermissionHandler {
                        override fun allowPermission() {
                            this@ANAdvertisementDetailsFragment.requestPermissions(arrayOf(Manifest.permission.CALL_PHONE),
                                    PERMISSION_REQUEST_CODE)
                        }

                        override fun cancelPermission() {

                        }
                    })

        } else {
            requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), PERMISSION_REQUEST_CODE)
        }
    }

}
