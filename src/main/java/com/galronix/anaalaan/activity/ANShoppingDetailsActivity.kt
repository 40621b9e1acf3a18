/*
 * Shows one product's details and lets the user send a request for it. onCreate reads the product
 * id from the launching intent, wires the header buttons and calls getProductdetails. Its success
 * callback fills the text views, passes the comma-separated image names to ImageSliderAdapter and
 * stores merchant_id, and only then adds the listener that opens the request dialog. Opening that
 * dialog assigns et_name, et_mobile and et_email before it calls getProfile, which fills them in.
 * The dialog's send button posts a purchase request, and callBookmark sets the bookmark icon from
 * the server's answer.
 */
package com.galronix.anaalaan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANProductDetailRequest
import com.galronix.anaalaan.api.request.ANProductPurchaseRequest
import com.galronix.anaalaan.api.request.rewards.ANRewardBookmarkRequest
import com.galronix.anaalaan.api.response.ANShoppingDetailsResponse
import com.galronix.anaalaan.api.response.register.ANUserDataResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardBookmarkResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.models.ANProductpurchasedata
import com.galronix.anaalaan.models.ANUserData

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the views and the product state that the Retrofit callbacks share. On Android, Retrofit
 * runs enqueue callbacks on the main thread, so these callbacks can touch the views directly.
 */
class ANShoppingDetailsActivity : ANBaseActivity() {

    private var img_back: ImageView? = null
    private var img_share: ImageView? = null
    private var img_bookmark: ImageView? = null
    /**
     * These three stay null until the request dialog is first opened. Each opening replaces them
     * with the new dialog's fields, and getProfile then writes into those fields.
     */
    var et_name: EditText? = null
    var et_mobile: EditText? = null
    var et_email: EditText? = null
    private var viewpager: ViewPager? = null
    private var txt_name: TextView? = null
    private var txt_rema_items: TextView? = null
    private var txt_description: TextView? = null
    private var txt_price: TextView? = null
    private var txt_send: TextView? = null

    /**
     * Stays null when the PRODUCT_ID extra is absent, and is then passed on as null in the detail,
     * purchase and bookmark requests.
     */
    var productid: String? = null
    /**
     * Set only in the detail success branch, before the send listener is added, so every purchase
     * request built from that listener sees it.
     */
    var merchant_id: Int? = null
    var userData: ANUserData? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_an_shopping_details)

        // let assigns only a non-null extra, so a missing extra leaves productid as it was.
        intent.getStringExtra(ANConstants.PRODUCT_ID)?.let {
            productid = it
        }

        img_back = findViewById<View>(R.id.img_back) as ImageView
        img_share = findViewById<View>(R.id.img_share) as ImageView
        img_bookmark = findViewById<View>(R.id.img_bookmark) as ImageView
        viewpager = findViewById<View>(R.id.viewpager) as ViewPager
        txt_name = findViewById<View>(R.id.txt_name) as TextView
        txt_rema_items = findViewById<View>(R.id.txt_rema_items) as TextView
        txt_description = findViewById<View>(R.id.txt_description) as TextView
        txt_price = findViewById<View>(R.id.txt_price) as TextView
        txt_send = findViewById<View>(R.id.txt_send) as TextView


        img_back!!.setOnClickListener {
            onBackPressed()
        }

        // Builds a plain-text ACTION_SEND intent whose text is a fixed message followed by the
        // share link, and starts it directly.
        img_share!!.setOnClickListener {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: " + ANApiConstants.SHARE_URL)
            sendIntent.setType("text/plain")
            startActivity(sendIntent)
        }



        // The product id is passed to callBookmark, which sends it as the bookmark request's
        // rewardId.
        img_bookmark!!.setOnClickListener {
            callBookmark(productid)
        }

        // Called once per onCreate. The send button gets no click listener until this request
        // succeeds.
        getProductdetails()



    }



    /**
     * Fetches the user profile and copies username, mobile and email into the dialog's fields. The
     * success branch dereferences et_name, et_mobile and et_email with !!, so it must run only
     * after a dialog has assigned them; the send listener calls it right after showing the dialog.
     * A null body is ignored. A session-out code shows the message and logs out, and any other
     * code only shows the message.
     */
    fun getProfile() {

        requestDidStart()
        ANRetrofitClient.create(activityContext).userProfile()
            .enqueue(object : Callback<ANUserDataResponse> {
                override fun onResponse(
                    call: Call<ANUserDataResponse>,
                    response: Response<ANUserDataResponse>
                ) {
                    // Runs before the body is read, so every response path pairs with the
                    // requestDidStart above.
                    requestDidFinish()
                    val userProfRes: ANUserDataResponse? = response.body()
                    if (userProfRes == null) {
                    } else {
                        when (userProfRes.statusCode) {
                            ANApiConstants.SUCCESS_CODE -> {
                                val user = userProfRes.data
                                if (user != null) {

                                    et_name!!.setText(user.username)
                                    et_mobile!!.setText(user.mobile)
                                    et_email!!.setText(user.email)
                                }
                            }
                            ANApiConstants.SESSION_OUT_CODE -> {
                                showToast(userProfRes.message)
                                logout()
                            }
                            else -> {
                                showToast(userProfRes.message)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ANUserDataResponse>, error: Throwable) {
                    requestDidFinish()
                    showToast(error.localizedMessage)
                }
            })
    }


    /**
     * Posts the product id and, on success, fills the name, remaining quantity, description, price
     * and image slider. It also stores merchant_id and adds the listener that opens the request
     * dialog. A failed call, a null body or a non-success code only shows a toast.
     */
    fun getProductdetails() {

        requestDidStart()

        val productDetailRequest = ANProductDetailRequest()

        productDetailRequest.product_id = productid

        ANRetrofitClient.create(activityContext).getProductDetailsData(productDetailRequest).enqueue(object :
            Callback<ANShoppingDetailsResponse> {
            override fun onResponse(
                call: Call<ANShoppingDetailsResponse>,
                response: Response<ANShoppingDetailsResponse>
            ) {

                requestDidFinish()
                val productResponse = response.body()
                Log.e("LLL_shopping_detail-->", response.body().toString())

                // Retrofit leaves body null for a non-2xx reply, so the toast shows the HTTP
                // status, for example "Error: 500".
                if (productResponse == null) {
                    showToast("Error: " + response.code())
                } else {

                    when (productResponse.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {

                            val product_data = productResponse.data

                            Log.e("LLL_product_list-->", product_data!!.product_detail.toString())


                            if (txt_name != null) {
                                txt_name!!.setText(product_data.product_detail!!.name)
                            }
                            // The label is a fixed prefix followed by remaining_quantity, so a
                            // value of 5 shows the prefix and then 5.
                            if (txt_rema_items != null) txt_rema_items!!.setText("الكمية المتبقية : " + product_data.product_detail!!.remaining_quantity!!)
                            if (txt_description != null) txt_description!!.setText(product_data!!.product_detail!!.description)
                            // A product_price of 12 shows "$12".
                            if (txt_price != null) txt_price!!.setText("$" + (product_data.product_detail!!.product_price!!))



                            // product_image holds a comma-separated list of image file names
                            val product_images_string =  product_data.product_detail?.product_image!!
                            // Each name is trimmed, so "a.jpg, b.jpg" becomes ["a.jpg", "b.jpg"]
                            // and the slider gets two pages. An empty string splits into one empty
                            // name, which still makes one page.
                            val imagesList = product_images_string.split(",").map { it.trim() }
                            for(images in imagesList)
                            {
                                println(" LLL-->"+ images)
                            }

                            // Show the product images in the slider
                            val adapter = ImageSliderAdapter(activityContext, imagesList)
                            // A new adapter is set on each successful load. It keeps the list it
                            // was given for its lifetime.
                            viewpager!!.adapter = adapter




                            merchant_id = product_data.product_detail?.merchant_id

                            // Each tap builds a fresh dialog with new views, so values typed into
                            // an earlier dialog are not carried over.
                            txt_send!!.setOnClickListener(View.OnClickListener {


                                val builder = AlertDialog.Builder(activityContext)
                                // Inflated with no parent because the dialog supplies the
                                // container through setView.
                                val dialogView = layoutInflater.inflate(R.layout.get_it_dialog, null)

                                // Reassigns the activity-level fields to this dialog's views,
                                // which getProfile and the send check below both read.
                                et_name = dialogView.findViewById(R.id.et_name)
                                val et_qun = dialogView.findViewById<EditText>(R.id.et_quantity)
                                et_mobile = dialogView.findViewById(R.id.et_mobile)
                                et_email = dialogView.findViewById(R.id.et_email)
                                val et_location = dialogView.findViewById<EditText>(R.id.et_location)
                                // This local txt_send shadows the activity's field, so the
                                // listener below goes on the dialog's own button.
                                val txt_send = dialogView.findViewById<TextView>(R.id.txt_send)


                                builder.setView(dialogView)

                                // show() returns the dialog, which is kept so the send handler can
                                // dismiss it.
                                val alertDialog = builder.show()
                                // Called after the fields are assigned, because getProfile writes
                                // into them when its reply arrives.
                                getProfile()


                                txt_send.setOnClickListener(View.OnClickListener {


                                    // Every field must be non-blank before anything is sent;
                                    // quantity is checked trimmed, as it is parsed trimmed
                                    // below.
                                    if (!et_name?.text.toString().trim().isNullOrEmpty()
                                        && !et_qun.text.toString().trim().isNullOrEmpty()
                                        && !et_mobile!!.text.toString().isNullOrEmpty()
                                        && !et_email!!.text.toString().trim().isNullOrEmpty()
                                        && !et_location.text.toString().trim().isNullOrEmpty()
                                    ) {

                                        // Each of the two purchase callbacks calls
                                        // requestDidFinish to match this call.
                                        requestDidStart()

                                        val productpurchaserequest = ANProductPurchaseRequest()

                                        productpurchaserequest.product_id = productid
                                        productpurchaserequest.merchant_id = merchant_id
                                        productpurchaserequest.name = et_name!!.text.toString().trim()
                                        // The text is trimmed before parsing, so " 3 " gives a
                                        // quantity of 3.
                                        productpurchaserequest.quantity =
                                            et_qun.text.toString().trim().toInt()
                                        productpurchaserequest.mobile =
                                            et_mobile!!.text.toString().trim()
                                        productpurchaserequest.email = et_email!!.text.toString().trim()
                                        productpurchaserequest.user_location = et_location.text.toString().trim()

                                        // Posts the purchase and reports the result as a toast.
                                        ANRetrofitClient.create(activityContext).productPurchase(productpurchaserequest).enqueue(object :
                                            Callback<ANProductpurchasedata> {
                                            override fun onResponse(
                                                call: Call<ANProductpurchasedata>,
                                                response: Response<ANProductpurchasedata>
                                            ) {
                                                requestDidFinish()

                                                val purchaseResponse = response.body()

                                                if (purchaseResponse == null) {
                                                    showToast("Error: " + response.code())

                                                } else {
                                                    when (purchaseResponse.statusCode) {
                                                        ANApiConstants.SUCCESS_CODE -> {

                                                            // A fixed success message is shown, and
                                                            // purchaseResponse.message is not read.
                                                            showToast("تم حجز المنتج بنجاح. سوف نقوم بالتواصل معك بعد قليل.")


                                                        }
                                                        // A session-out reply only shows the message. Unlike
                                                        // getProfile, this branch does not call logout.
                                                        ANApiConstants.SESSION_OUT_CODE -> {
                                                            showToast(purchaseResponse.message)
                                                        }
                                                        else -> {
                                                            showToast(purchaseResponse.message)
                                                        }
                                                    }
                                                }

                                            }

                                            // A failed call only logs the error, with no toast.
                                            override fun onFailure(
                                                call: Call<ANProductpurchasedata>,
                                                t: Throwable
                                            ) {
                                                requestDidFinish()
                                                Log.e("LLL_product_pur_eor-->", t.message)

                                            }

                                        })

                                        // Runs right after enqueue, so the dialog closes before
                                        // the reply arrives. The reply is then reported through
                                        // the activity's toasts.
                                        alertDialog.dismiss()

                                    } else {

                                        // Shown when any field is blank. The dialog stays open so
                                        // the user can complete it.
                                        Toast.makeText(
                                            activityContext,
                                            "Enter all the details",
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }


                                })
                            }
                            )

                        }
                        ANApiConstants.SESSION_OUT_CODE -> {
                            showToast(productResponse.message)
                        }
                        else -> {
                            showToast(productResponse.message)
                        }
                    }
                }

            }

            // Network or conversion failures end the request and show the error's localized
            // message.
            override fun onFailure(call: Call<ANShoppingDetailsResponse>, t: Throwable) {

                requestDidFinish()
                showToast(t.localizedMessage)

            }

        })
    }




    /**
     * Sends the given id as rewardId and updates the icon to match the returned bookmarked flag.
     * Unlike the other calls here, it does not call requestDidStart or requestDidFinish. A null
     * body is ignored, a session-out code logs out without a toast, and any other code shows the
     * message.
     */
    private fun callBookmark(id: String?) {

        val request = ANRewardBookmarkRequest()
        request.rewardId = id

        ANRetrofitClient.create(activityContext).rewardBookMark(request)
            .enqueue(object : Callback<ANRewardBookmarkResponse> {
                override fun onFailure(call: Call<ANRewardBookmarkResponse>, error: Throwable) {
                    showToast(error.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANRewardBookmarkResponse>,
                    response: Response<ANRewardBookmarkResponse>
                ) {
                    val bookmarkResponse = response.body()

                    if (bookmarkResponse != null) {
                        when (bookmarkResponse.statusCode) {
                            ANApiConstants.SUCCESS_CODE -> {
                                val bookmark = bookmarkResponse.data!!
                                // true selects add_book_mark and false selects remove_book_marked.
                                // Both branches set the drawable on the view found by
                                // R.id.img_bookmark through activityContext and on the
                                // img_bookmark field.
                                if (bookmark.bookmarked) {
                                    activityContext.findViewById<ImageView>(R.id.img_bookmark)
                                        .setImageResource(R.drawable.add_book_mark)
                                    img_bookmark!!.setImageResource(R.drawable.add_book_mark)
                                } else {
                                    activityContext.findViewById<ImageView>(R.id.img_bookmark)
                                        .setImageResource(R.drawable.remove_book_marked)
                                    img_bookmark!!.setImageResource(R.drawable.remove_book_marked)
                                }


                            }
                            ANApiConstants.SESSION_OUT_CODE -> {
                                logout()
                            }
                            else -> {
                                showToast(bookmarkResponse.message)
                            }
                        }



                    }
                }
            })
    }


    /**
     * Pages the product images. Each page is an inflated image_slider_item whose ImageView is
     * loaded by Glide from a fixed base address plus the image name at that position.
     */
    class ImageSliderAdapter(
        private val context: Context,
        private var product_image: List<String>,
    ) : PagerAdapter() {

        private var inflater: LayoutInflater? = null

        /**
         * One page per name, including empty names.
         */
        override fun getCount(): Int {
            return product_image.size
        }

        /**
         * instantiateItem returns the page view itself as its key, so a page matches only its own
         * view.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * Gets the inflater again for each page and inflates with no parent. It then adds the view
         * to the pager at index 0 and returns the same view as the page key, which destroyItem
         * later removes.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val imageLayout: View = inflater!!.inflate(R.layout.image_slider_item, null)
            val imageView: ImageView = imageLayout.findViewById(R.id.imageView_slide)

            Glide.with(context)
                .load("https://media.example/products/" + product_image.get(position))
                .into(imageView)

            (container as ViewPager).addView(imageLayout, 0)
            return imageLayout
        }

        /**
         * Removes the same view that instantiateItem added and returned as the key.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }
    }


}
