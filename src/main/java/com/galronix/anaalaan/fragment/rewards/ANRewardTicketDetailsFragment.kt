/*
 * Shows one reward ticket's details and drives buying it with points or with cash. The fragment
 * reads the reward data and its id from its arguments, fills the layout, and lets the user step
 * the ticket count while the points and cash labels track the running total. Each purchase starts
 * with a validity request. After that, the points path asks for confirmation and calls the ticket
 * purchase endpoint. The cash path fetches a payment URL, opens a payment screen, and on return
 * queries the order status. Both paths end in the same tickets dialog. The ticket count sent to
 * the server is always read back from the ticket_amount text, so that view is the shared source of
 * quantity.
 */
package com.galronix.anaalaan.fragment.rewards

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.activity.ANPaymentActivity
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.rewards.ANRewardPurchaseStatusRequest
import com.galronix.anaalaan.api.request.rewards.ANRewardPurchaseUrlRequest
import com.galronix.anaalaan.api.request.rewards.ANRewardsDetailsRequest
import com.galronix.anaalaan.api.response.rewards.ANRewardPurchaseUrlResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardPurchaseValidResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardsDetailsResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardsTicketPurchaseResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.formatDateFromDateString
import com.galronix.anaalaan.utils.formatTo
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.utils.loadIntentUrl
import com.galronix.anaalaan.utils.navigate
import com.galronix.anaalaan.utils.startActivityWithAnim
import com.galronix.anaalaan.utils.toDate
import com.galronix.anaalaan.views.ANGothamBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles every clickable view itself through onClick. It keeps a little state between the network
 * callbacks: the collect mode, the last count and the order reference. The purchase flows reach
 * the server through ANRetrofitClient and Retrofit's asynchronous enqueue.
 */
class ANRewardTicketDetailsFragment : ANBaseFragment(), View.OnClickListener {

    /**
     * Reward id from the arguments. It is sent in the validity, points purchase and payment URL
     * requests, and stays null if the argument is absent.
     */
    private var rewardId: String? = null

    /**
     * Details payload passed in through the arguments. When it is null, initData leaves the layout
     * untouched.
     */
    var rewardsDetailsDataList: ANRewardsDetailsResponse.Data? = null
    private var rewardDetails: ANRewardsData? = null

    /**
     * True when the reward is collected by email. It is set in initData and later decides which
     * rows the tickets dialog shows.
     */
    private var pdfView = true

    /**
     * Last count computed by addAmount or subtractAmount. Requests do not use it; they parse
     * ticket_amount instead.
     */
    private var ticketNumberTotal: Int? = 1

    /**
     * Order reference from the payment URL response. getRewardPurchaseStatus needs it, so
     * getRewardPurchaseUrl must have succeeded first.
     */
    private var orderRef: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reward_ticket_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Arguments are read here, before onCreateView and onViewCreated run. That way initData
     * already sees rewardId and the details when the view is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.getSerializable(ANConstants.REWARD_DETAILS_DATA)?.let {
            // The serializable extra is cast straight to the response data type, so any other type
            // stored under this key throws ClassCastException.
            rewardsDetailsDataList = it as ANRewardsDetailsResponse.Data
        }

        arguments?.getString(ANConstants.REWARD_ID)?.let {
            rewardId = it
        }


    }


    /**
        Init Views
     */
    private fun initViews() {
        // Data is bound before the listeners are attached. The listeners depend on rewardDetails,
        // which is only filled during binding.
        initData()
        setListeners()
    }


    /**
        Init Data
     */
    private fun initData() {

        // If no details were passed, the whole block is skipped, rewardDetails stays null, and
        // later clicks that force-unwrap its fields will throw.
        if (rewardsDetailsDataList != null) {
            rewardDetails = rewardsDetailsDataList!!.rewardDetails

            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.title).text = rewardDetails?.name
            activityContext.findViewById<AppCompatRatingBar?>(R.id.ratingBar)
            // The label is the reward's totalRating followed by the points string, with two spaces
            // between them.
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.ratingText).text = "${rewardDetails?.totalRating.toString()}  ${resources.getString(R.string.points)}"
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.location).text = rewardDetails?.areaDisplayName

            ANUtils.setImageSize(activityContext, requireView().findViewById<ImageView>(R.id.rewards_image), ANUtils.getDimen(activityContext, R.dimen.padding_small))

            requireView().findViewById<ImageView?>(R.id.rewards_image)?.let {
                it.loadImage(rewardDetails?.coverImage)
            }



            // Start date and start time come from the same startDate value. The date is
            // reformatted to yyyy/MM/dd, and the time is parsed as yyyy-MM-dd HH:mm:ss and shown
            // as h:mm a, so 14:30:00 becomes 2:30 PM.
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.start_date).text = rewardDetails?.startDate?.toDate()?.formatTo("yyyy/MM/dd")
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.start_date_time).text = formatDateFromDateString("yyyy-MM-dd HH:mm:ss", "h:mm a", rewardDetails?.startDate.toString())


            // The initial labels show the price for a single ticket, which matches the starting
            // ticket_amount of 1 that subtractAmount treats as the floor.
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.points_button).text = "${rewardDetails?.requiredPoints.toString()} ${resources.getString(R.string.points)}"
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.pay_by_cash_button).text = "${rewardDetails?.price.toString()} ${resources.getString(R.string.aed)}"


            //Email
            if (rewardDetails?.collect_method_id?.toInt() == ANConstants.TICKET_COLLECT_METHOD_EMAIL){
                pdfView = true
                requireView().findViewById<LinearLayout>(R.id.pdf_view).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ticket_view).visibility = View.GONE
            }
            else{
                pdfView = false
                requireView().findViewById<LinearLayout>(R.id.pdf_view).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ticket_view).visibility = View.VISIBLE
            }


            // purchaseBy 1 hides the cash option, 2 hides the points option, and 3 shows both. Any
            // other value, or null, leaves both layouts as the XML defines them.
            if (rewardDetails?.purchaseBy==1){
                requireView().findViewById<RelativeLayout>(R.id.pay_by_cash_layout).visibility = View.GONE
            }else if (rewardDetails?.purchaseBy==2){
                requireView().findViewById<RelativeLayout>(R.id.pay_by_points_layout).visibility = View.GONE
            }else if (rewardDetails?.purchaseBy==3){
                requireView().findViewById<RelativeLayout>(R.id.pay_by_cash_layout).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.pay_by_points_layout).visibility = View.VISIBLE
            }


            // purchaseLimit must be non-null here or the forced unwrap throws. A limit of 1
            // disables both stepper buttons and dims them to half opacity, so the count stays at
            // 1.
            if (rewardDetails?.purchaseLimit!! == 1){
                requireView().findViewById<ImageView>(R.id.rewards_amount_add).isClickable = false
                requireView().findViewById<ImageView>(R.id.rewards_amount_add).isEnabled = false
                requireView().findViewById<ImageView>(R.id.rewards_amount_add).alpha = 0.5f

                requireView().findViewById<ImageView>(R.id.rewards_amount_subtract).isClickable = false
                requireView().findViewById<ImageView>(R.id.rewards_amount_subtract).alpha = 0.5f
                requireView().findViewById<ImageView>(R.id.rewards_amount_subtract).isEnabled = false

            }else{
                requireView().findViewById<ImageView>(R.id.rewards_amount_add).isClickable = true
                requireView().findViewById<ImageView>(R.id.rewards_amount_add).isEnabled = true
                requireView().findViewById<ImageView>(R.id.rewards_amount_add).alpha = 1F

                requireView().findViewById<ImageView>(R.id.rewards_amount_subtract).isClickable = true
                requireView().findViewById<ImageView>(R.id.rewards_amount_subtract).isEnabled = true
                requireView().findViewById<ImageView>(R.id.rewards_amount_subtract).alpha = 1F
            }

        }
    }


    /**
        Set Onclick Listeners
     */

    private fun setListeners() {
        // Every registered view sends its clicks to this fragment's onClick, which tells them
        // apart by comparing the view instances.
        requireView().findViewById<ImageView>(R.id.rewards_amount_add).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.rewards_amount_subtract).setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.points_button).setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.pay_by_cash_button).setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.view_on_map).setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.location).setOnClickListener(this)


    }


    /**
        Onclick Listener
     */

    override fun onClick(v: View?) {
        // The when compares the clicked view against freshly looked-up views with equals, which
        // for views means identity. Each branch therefore matches exactly one registered widget.
        when (v) {
            requireView().findViewById<ImageView>(R.id.rewards_amount_add) -> addAmount()
            requireView().findViewById<ImageView>(R.id.rewards_amount_subtract) -> subtractAmount()
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.points_button) -> rewardPurchaseValidCheck(true)
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.pay_by_cash_button) -> rewardPurchaseValidCheck(false)
            // view_on_map navigates to the store coordinates, while tapping the location text uses
            // the reward's own latitude and longitude.
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.view_on_map) -> navigate(activityContext, rewardDetails?.anaalaanStoreLatitude?.toDouble(), rewardDetails?.anaalaanStoreLongitude?.toDouble())
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.location) -> navigate(activityContext, rewardDetails?.latitude?.toDouble(), rewardDetails?.longitude?.toDouble())
        }
    }


    /**
     * First step of both purchase paths: the server confirms the reward can be bought before any
     * confirmation dialog appears. Only rewardId is set on the request, so the count is not
     * checked here.
     */
    private fun rewardPurchaseValidCheck(isPointButton: Boolean){
        val request = ANRewardPurchaseUrlRequest()
        request.rewardId = rewardId

        // requestDidStart is paired with requestDidFinish at the top of both callbacks, so the
        // pair closes whether the call succeeds or fails.
        requestDidStart()

        ANRetrofitClient.create(activityContext).rewardPurchaseValid(request).enqueue(object : Callback<ANRewardPurchaseValidResponse> {
            override fun onResponse(call: Call<ANRewardPurchaseValidResponse>, response: Response<ANRewardPurchaseValidResponse>) {
                requestDidFinish()
                response.body()?.let {
                    // 10000 is handled as success, 30000 logs the user out through the hosting
                    // ANBaseActivity, and any other code shows the server's message. A response
                    // with no body is ignored.
                    when (it.statusCode) {
                        10000 -> {
                            it.data?.let { data ->
                                if (data.validPurchase!!){
                                    if (isPointButton){
                                        // Stored user points must exist and parse as an Int, or
                                        // this throws. The comparison uses requiredPoints times
                                        // the displayed count: with 500 points, 200 required and 2
                                        // tickets, 400 is at most 500, so the enough-points dialog
                                        // is chosen.
                                        val totalPointsString = ANPreference.getUserPoints(activityContext)!!
                                        val totalPointsNumber: Int = totalPointsString.toInt()
                                        if (totalPointsNumber >= rewardDetails?.requiredPoints!! * requireView().findViewById<ANGothamBoldTextView>(R.id.ticket_amount).text.toString().toInt()) {
                                            // The three-state argument selects the dialog: true
                                            // means enough points, false means too few points, and
                                            // null means the cash path.
                                            showConfirmationDialog(true) }
                                        else{ showConfirmationDialog(false) }
                                    }else{ showConfirmationDialog(null)}
                                }else{
                                    showNotValidDialog()
                                }
                            }



                        }
                        30000 -> (activityContext as ANBaseActivity).logout()
                        else -> showToast(it.message)
                    }
                }
            }

            override fun onFailure(call: Call<ANRewardPurchaseValidResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

        })
    }

    /**
     * Reuses the confirmation layout to say the reward is unavailable. Both buttons only dismiss
     * it, and no request follows.
     */
    private fun showNotValidDialog() {
        val dialog = Dialog(activityContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_reward_confirmation)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)

        val windowManager = activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        // The dialog is sized from the display, 20 pixels narrower and 80 pixels shorter than the
        // screen, so a 1080 by 1920 display gives 1060 by 1840.
        val width = size.x - 20
        val height = size.y - 80

        val layoutParams = WindowManager.LayoutParams()
        // The window's current attributes are copied first so that only width and height change
        // when the params are reassigned.
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = width
        layoutParams.height = height

        dialog.window?.attributes = layoutParams
        dialog.findViewById<ImageView>(R.id.main_image).setImageResource(R.drawable.no_points_dialog_warning)
        dialog.findViewById<TextView>(R.id.message).text = resources.getString(R.string.rewards_not_available)
        dialog.findViewById<ANHelveticaNeueBoldTextView>(R.id.no).text = resources.getString(R.string.cancel)
        dialog.findViewById<ANHelveticaNeueBoldTextView>(R.id.yes).text = resources.getString(R.string.ok)

        dialog.findViewById<View>(R.id.yes).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<View>(R.id.no).setOnClickListener {

            dialog.dismiss()

        }

        // The isShowing guard only covers this freshly created dialog, so repeated clicks can
        // still stack separate dialogs.
        if (!dialog.isShowing) {
            dialog.show()
        }
    }


    /**
     * Raises the count from the current ticket_amount text and refreshes both price labels. The
     * new value is compared with purchaseLimit first, and purchaseLimit must be non-null.
     */
    private fun addAmount(){
        requireView().findViewById<ImageView>(R.id.rewards_amount_subtract).alpha = 1F
        // ticketNumberTotal is updated before the limit check, so it can hold one more than the
        // displayed count when the limit is reached.
        ticketNumberTotal = requireView().findViewById<ANGothamBoldTextView>(R.id.ticket_amount).text.toString().toInt()+1

        // At the limit nothing is redrawn except the dimmed add button. With a limit of 3 and 3
        // shown, the computed 4 is rejected and the text stays 3.
        if (ticketNumberTotal!! > rewardDetails?.purchaseLimit!!){
            requireView().findViewById<ImageView>(R.id.rewards_amount_add).alpha = 0.5f
        }else{
            requireView().findViewById<ImageView>(R.id.rewards_amount_add).alpha = 1F
            requireView().findViewById<ANGothamBoldTextView>(R.id.ticket_amount).text = ticketNumberTotal.toString()
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.points_button).text = "${rewardDetails?.requiredPoints!! * ticketNumberTotal!!} ${resources.getString(R.string.points)}"
            // The cash total is price converted to Double times the count, so price 25 and 3
            // tickets display 75.0. Price must be non-null here.
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.pay_by_cash_button).text = "${rewardDetails?.price?.toDouble()!! * ticketNumberTotal!!} ${resources.getString(R.string.aed)}"
        }


    }

    /**
     * Lowers the count by one down to a floor of 1, refreshing both totals the same way addAmount
     * does. When the text already reads 1, only the subtract button is dimmed.
     */
    private fun subtractAmount(){
        requireView().findViewById<ImageView>(R.id.rewards_amount_add).alpha = 1F
        if (requireView().findViewById<ANGothamBoldTextView>(R.id.ticket_amount).text != "1") {
            requireView().findViewById<ImageView>(R.id.rewards_amount_subtract).alpha = 1F
            ticketNumberTotal = requireView().findViewById<ANGothamBoldTextView>(R.id.ticket_amount).text.toString().toInt()-1
            requireView().findViewById<ANGothamBoldTextView>(R.id.ticket_amount).text = ticketNumberTotal.toString()
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.points_button).text = "${rewardDetails?.requiredPoints!! * ticketNumberTotal!!} ${resources.getString(R.string.points)}"
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.pay_by_cash_button).text = "${rewardDetails?.price?.toDouble()!! * ticketNumberTotal!!} ${resources.getString(R.string.aed)}"

        } else{
            requireView().findViewById<ImageView>(R.id.rewards_amount_subtract).alpha = 0.5f
        }
    }

    /**
     * Builds one confirmation dialog for three cases. true shows the points total, false shows a
     * not-enough-points warning, and null shows the cash total.
     */
    private fun showConfirmationDialog(isPointsEarned: Boolean?) {
        val dialog = Dialog(activityContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_reward_confirmation)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)

        val windowManager = activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        val width = size.x - 20
        val height = size.y - 80

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = width
        layoutParams.height = height

        dialog.window?.attributes = layoutParams

        if (isPointsEarned!=null){
            isPointsEarned.let { points ->
                if (points) dialog.findViewById<TextView>(R.id.message).text = resources.getString(R.string.points_dialog_text).replace("##",(rewardDetails?.requiredPoints!!*requireView().findViewById<ANGothamBoldTextView>(R.id.ticket_amount).text.toString().toInt()).toString(), true) else {
                    dialog.findViewById<ImageView>(R.id.main_image).setImageResource(R.drawable.no_points_dialog_warning)
                    dialog.findViewById<TextView>(R.id.message).text = resources.getString(R.string.no_points)
                    dialog.findViewById<ANHelveticaNeueBoldTextView>(R.id.no).text = resources.getString(R.string.cancel)
                }
            }

        }else{
            // On the cash path, the same template's ## is filled with price times count as a
            // Double, so price 25 and 2 tickets give 50.0.
            dialog.findViewById<TextView>(R.id.message).text = resources.getString(R.string.points_dialog_text).replace("##",(rewardDetails?.price?.toDouble()!! * requireView().findViewById<ANGothamBoldTextView>(R.id.ticket_amount).text.toString().toInt().toDouble()).toString(), true)
        }


        // Confirming with true buys with points. With false, let still returns Unit, so run is
        // skipped and the dialog only closes. Only null reaches the payment URL request.
        dialog.findViewById<View>(R.id.yes).setOnClickListener {
            dialog.dismiss()
            isPointsEarned?.let {
                if (it) purchaseRewards(rewardId)
            }?:run {
                getRewardPurchaseUrl()
            }

        }

        dialog.findViewById<View>(R.id.no).setOnClickListener {
            dialog.dismiss()
        }

        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Buys with points. The id passed in is sent as the request id, and the count comes from the
     * displayed ticket_amount. On success the returned tickets feed showTicketsDialog.
     */
    private fun purchaseRewards(userId: String?) {
        val request = ANRewardsDetailsRequest()
        request.id = userId
        request.ticketCount = requireView().findViewById<ANGothamBoldTextView>(R.id.ticket_amount).text.toString().toInt()

        requestDidStart()

        ANRetrofitClient.create(activityContext).purchaseTicket(request).enqueue(object : Callback<ANRewardsTicketPurchaseResponse> {
            override fun onResponse(call: Call<ANRewardsTicketPurchaseResponse>, response: Response<ANRewardsTicketPurchaseResponse>) {
                requestDidFinish()
                response.body()?.let {
                    when (it.statusCode) {
                        10000 -> {
                            showTicketsDialog(it.data)
                        }
                        30000 -> (activityContext as ANBaseActivity).logout()
                        else -> showToast(it.message)
                    }
                }
            }

            override fun onFailure(call: Call<ANRewardsTicketPurchaseResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

        })
    }


    /**
     * Final dialog shared by the points purchase and the payment status check. pdfView decides
     * whether the PDF link appears or the map link and sub message appear.
     */
    private fun showTicketsDialog(ticketPurchaseData: ANRewardsTicketPurchaseResponse.ANTicketPurchaseData?) {
        val dialog = Dialog(activityContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_reward_ok)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)

        val windowManager = activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        val width = size.x - 20
        val height = size.y - 80

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = width
        layoutParams.height = height

        dialog.window?.attributes = layoutParams


        if (pdfView) {
            dialog.findViewById<ANHelveticaNeueBoldTextView>(R.id.pdfView).visibility = View.VISIBLE
        }
        else {
            dialog.findViewById<ANHelveticaNeueTextView>(R.id.view_map).visibility = View.VISIBLE
            dialog.findViewById<ANHelveticaNeueTextView>(R.id.message_sub).visibility = View.VISIBLE
        }



        // The map link is wired even when hidden, and it navigates to the store coordinates like
        // view_on_map.
        dialog.findViewById<ANHelveticaNeueTextView>(R.id.view_map).setOnClickListener {
            navigate(activityContext, rewardDetails?.anaalaanStoreLatitude?.toDouble(),rewardDetails?.anaalaanStoreLongitude?.toDouble())
        }


        dialog.findViewById<ANHelveticaNeueBoldTextView>(R.id.pdfView).setOnClickListener {

            // tickets must be non-null when the PDF link is tapped. A single ticket opens its URL
            // directly, and several go to a list screen.
            val tickets = ticketPurchaseData?.tickets!!
            if (tickets.size==1){ loadIntentUrl(activityContext, tickets[0].ticket) }else{
                val ticketsList = ArrayList<ANRewardsDetailsResponse.Ticket>()

                tickets.forEach { ticket ->
                    val ticketStr = ANRewardsDetailsResponse().Ticket()
                    ticketStr.ticket = ticket.ticket
                    ticketsList.add(ticketStr)
                }

                val intent = Intent(activityContext, ANContainerActivity::class.java)
                intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_rewards_title))
                intent.putExtra("FRAGMENT_ID", ANConstants.TICKET_FRAGMENT)
                // The copied list is passed under TICKET_DATA to the container activity, which
                // opens TICKET_FRAGMENT.
                intent.putExtra(ANConstants.TICKET_DATA, ticketsList)
                startActivity(intent)
            }


        }


        dialog.findViewById<TextView>(R.id.message).text = getString(R.string.new_ticket_label)
        dialog.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ticket_selection_bg)


        // OK sets the shared IS_TICKET_PURCHASED flag and opens the rewards list. It then pops
        // this fragment immediately, so returning does not land back on the purchase screen.
        dialog.findViewById<View>(R.id.ok).setOnClickListener {
            dialog.dismiss()
            ANConstants.IS_TICKET_PURCHASED = true
            showMyRewards()
            fragmentManager?.popBackStackImmediate()
        }

        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Opens the container activity with the rewards list title and fragment id 25, through
     * startActivityWithAnim.
     */
    private fun showMyRewards() {
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_rewards_title))
        intent.putExtra("FRAGMENT_ID", 25)
        startActivityWithAnim(intent, true)
    }





    /**
     * Cash path: asks for a payment URL for the reward and the displayed count. orderRef is stored
     * for the later status check before the payment screen opens.
     */
    private fun getRewardPurchaseUrl() {
        requestDidStart()
        val request = ANRewardPurchaseUrlRequest()
        request.rewardId = rewardId
        request.rewardCount = requireView().findViewById<ANGothamBoldTextView>(R.id.ticket_amount).text.toString().toInt()

        ANRetrofitClient.create(activityContext).getRewardPurchaseUrl(request).enqueue(object : Callback<ANRewardPurchaseUrlResponse> {
            override fun onResponse(call: Call<ANRewardPurchaseUrlResponse>, response: Response<ANRewardPurchaseUrlResponse>) {
                requestDidFinish()
                response.body()?.let {
                    when (it.statusCode) {
                        10000 -> {
                            orderRef = it.data?.orderRef
                            // The payment screen opens only when both data and url are present.
                            // Otherwise the success is silent, although orderRef may already have
                            // been overwritten.
                            it.data?.let { data -> data.url?.let { url -> goToPurchase(url) } }
                        }
                        30000 -> (activityContext as ANBaseActivity).logout()
                        else -> showToast(it.message)
                    }
                }
            }

            override fun onFailure(call: Call<ANRewardPurchaseUrlResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

        })
    }

    private fun goToPurchase(url : String){
        val intent = Intent(activityContext, ANPaymentActivity::class.java)
        intent.putExtra("URL", url)
        intent.putExtra("TITLE", getString(R.string.rewards))
        // Opened for a result, so onActivityResult receives the outcome under
        // ACTION_PURCHASE_REQUEST.
        startActivityForResult(intent, ANConstants.ACTION_PURCHASE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for the purchase request triggers the status query. Cancelled or other
        // results leave the screen unchanged.
        if (requestCode == ANConstants.ACTION_PURCHASE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                getRewardPurchaseStatus()
            }
        }
    }

    /**
     * Queries the order recorded by getRewardPurchaseUrl. If no URL call succeeded earlier,
     * orderRef is null in the request. On success it shows the same tickets dialog as the points
     * path.
     */
    private fun getRewardPurchaseStatus(){
        requestDidStart()

        val request = ANRewardPurchaseStatusRequest()
        request.orderRef = orderRef
        ANRetrofitClient.create(activityContext).getRewardPurchaseStatus(request).enqueue(object : Callback<ANRewardsTicketPurchaseResponse> {
            override fun onResponse(call: Call<ANRewardsTicketPurchaseResponse>, response: Response<ANRewardsTicketPurchaseResponse>) {
                requestDidFinish()
                response.body()?.let {
                    when (it.statusCode) {
                        10000 -> {
                            showTicketsDialog(it.data)
                        }
                        30000 -> (activityContext as ANBaseActivity).logout()
                        else -> showToast(it.message)
                    }
                }
            }

            override fun onFailure(call: Call<ANRewardsTicketPurchaseResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

        })

    }

}
