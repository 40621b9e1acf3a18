/*
 * Shows the reviews for one reward. onCreate reads a review list id, a used-rating flag and
 * optional reward data from the arguments, and onViewCreated then builds the header and requests
 * the first page of reviews. The header with cover image and name appears only when the flag is
 * set and reward data exists. The Retrofit callback brackets the loading state with
 * requestDidStart and requestDidFinish. It then fills a vertical RecyclerView, shows a no-data
 * layout, logs out on a session-out code, or shows the server message.
 */
package com.galronix.anaalaan.fragment.rewards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.adapter.ANReviewAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.rewards.ANRewardsDetailsRequest
import com.galronix.anaalaan.api.response.rewards.ANRewardsReviewListResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.rewards.ANReview
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANRewardReviewsFragment : ANBaseFragment() {

    /**
     * Created in setReviews and null until reviews arrive.
     */
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Sent unchanged as the request id, even when null.
     */
    private var reviewListUserId: String? = null
    private var isUsedRating: Boolean = false
    /**
     * Public, so a caller can set it directly; the arguments overwrite it only when they carry the
     * key.
     */
    var rewardData: ANRewardsData? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reward_reviews, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Arguments are read here, before onViewCreated calls initViews, so the flag and data are
     * ready when the header is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // A missing key leaves the field as it was instead of setting it to null.
        if (bundle != null && bundle.getString("REWARD_REVIEWS_LIST_ID") != null)
            reviewListUserId =
                    bundle.getString("REWARD_REVIEWS_LIST_ID")
        if (bundle != null) {
            isUsedRating = bundle.getBoolean(ANConstants.IS_USED_RATING, false)
        }
        if (bundle != null && bundle.getSerializable(ANConstants.REWARD_DETAILS_DATA) != null) {
            rewardData =
                    bundle.getSerializable(ANConstants.REWARD_DETAILS_DATA) as ANRewardsData?
        }
    }

    private fun initViews() {

        // When the flag is set but the data is null, the header keeps the visibility the layout
        // gives it.
        if (isUsedRating) {
            // The local copy lets the compiler smart-cast the mutable property to non-null.
            val rewardData = rewardData
            if (rewardData != null) {
                val layContainer = requireView().findViewById<LinearLayout>(R.id.reviewHeaderContainer)
                layContainer.visibility = View.VISIBLE

                val context = activityContext
                val coverImageView = requireView().findViewById<PorterShapeImageView>(R.id.cover_image)
                ANUtils.setImageSize(
                    context,
                    coverImageView,
                    ANUtils.getDimen(activityContext, R.dimen.padding_small)
                )

                if (coverImageView != null) {
                    coverImageView.loadImage(rewardData.coverImage)
                }

                val titleTextView =
                        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.info_text_title)
                titleTextView.text = rewardData.name
            }
        } else {
            val layContainer = requireView().findViewById<LinearLayout>(R.id.reviewHeaderContainer)
            layContainer.visibility = View.GONE
        }

        // The review request runs in every case, whether or not a header was shown.
        getRewardsReviewList(reviewListUserId)
    }

    private fun getRewardsReviewList(reviewListUserId: String?) {

        val mRequest = ANRewardsDetailsRequest()
        mRequest.id = reviewListUserId
        // Always the first page; no further pages are requested here.
        mRequest.page = 1

        requestDidStart()

        val apiService = ANRetrofitClient.create(activityContext)
        // Retrofit on Android runs the call off the main thread and delivers these callbacks on
        // it, so views can be touched inside them.
        apiService.rewardReviewList(mRequest).enqueue(object : Callback<ANRewardsReviewListResponse> {

            override fun onFailure(call: Call<ANRewardsReviewListResponse>, t: Throwable) {
                // Each callback ends the loading state before anything else, matching the
                // requestDidStart call above.
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<ANRewardsReviewListResponse>,
                response: Response<ANRewardsReviewListResponse>
            ) {
                requestDidFinish()
                // body() is null for non-success HTTP codes, and then only the loading state ends.
                val responseData = response.body()
                if (responseData != null) {
                    if (ANApiConstants.SUCCESS_CODE == responseData.statusCode) {
                        // The callback can arrive after the view is destroyed; returning early
                        // keeps requireView from throwing.
                        if (view == null) return
                        val layMain = requireView().findViewById<LinearLayout>(R.id.main_layout)
                        // The main layout is revealed only on a success code.
                        layMain.visibility = View.VISIBLE
                        setReviewListData(responseData.data)
                    } else if (ANApiConstants.SESSION_OUT_CODE == responseData.statusCode) {
                        (activityContext as ANBaseActivity).logout()
                    } else {
                        showToast(responseData.message)
                    }
                }
            }
        })
    }

    /**
     * Null data, a null list and an empty list all end the same way: the no-data layout shows and
     * the reviews label hides.
     */
    private fun setReviewListData(reviewData: ANRewardsReviewListResponse.ANReviewData?) {

        if (reviewData != null) {
            val reviewList = reviewData.reviews
            if (reviewList != null) {
                if (reviewList.isNotEmpty()) {
                    setReviews(reviewList)
                } else {
                    val layNoData = requireView().findViewById<LinearLayout>(R.id.no_data_layout)
                    layNoData?.visibility = View.VISIBLE
                    val tvMessage =
                            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.reviews_label)
                    tvMessage.visibility = View.GONE
                }
            } else {
                val layNoData = requireView().findViewById<LinearLayout>(R.id.no_data_layout)
                layNoData?.visibility = View.VISIBLE
                val tvMessage =
                        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.reviews_label)
                tvMessage.visibility = View.GONE
            }
        } else {
            val layNoData = requireView().findViewById<LinearLayout>(R.id.no_data_layout)
            layNoData?.visibility = View.VISIBLE
            val tvMessage =
                    requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.reviews_label)
            tvMessage.visibility = View.GONE
        }
    }

    private fun setReviews(reviewDataList: List<ANReview>) {
        // Turning off nested scrolling stops the list from handling scroll on its own, so
        // scrolling is left to its parent.
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<RecyclerView>(R.id.reviews), false)
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        val rvReviews = requireView().findViewById<RecyclerView>(R.id.reviews)
        rvReviews.layoutManager = linearLayoutManager
        // The adapter receives the list as given, and a new adapter replaces any earlier one.
        val rewardReviewAdapter = ANReviewAdapter(activityContext, reviewDataList)
        rvReviews.adapter = rewardReviewAdapter
    }
}
