/*
 * Lists discussions handed in through fragment arguments, in list or grid mode, and acts as the
 * click handler for the list adapter. The arguments are read first. Then the RecyclerView gets its
 * layout manager, spacing and mode toggle. Last, the adapter is built from the list, or a no-data
 * panel is shown when no list was passed. Clicking a discussion or its like count opens a
 * container activity, and liking sends a request through the Retrofit client. A local broadcast
 * receiver, kept for the fragment's whole life, refreshes rows when a discussion is updated or a
 * comment removed.
 */
package com.galronix.anaalaan.fragment.filter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.adapter.ANDiscussionsListAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANDiscussionRequest
import com.galronix.anaalaan.api.response.posts.ANLikeResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.HashTags
import com.galronix.anaalaan.models.discussions.ANDiscussionData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.startActivityWithAnim
import com.galronix.anaalaan.utils.ANVerticalSpaceItemDecoration

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANDiscussionFilterDetailsFragment : ANBaseFragment(),
    ANDiscussionsListAdapter.ClickDiscussion {

    /**
     * Display mode handed to the adapter: true means list mode. The radio group switches it.
     */
    private var isList = true

    /**
     * Set by clickDiscussion and likeDiscussion to the discussion acted on last.
     */
    private var discussionData: ANDiscussionData? = null
    /**
     * Row index of the last clicked discussion, which the remove-comment broadcast refreshes. It
     * stays 0 until a click, so such a broadcast before any click refreshes the first row.
     */
    private var discussionPosition: Int = 0
    /**
     * Linear Layout Manager
     * */
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Discussions Adapter
     * */
    private var discussionsListAdapter: ANDiscussionsListAdapter? = null
    /**
     * Filled from the arguments. If it stays null, no adapter is created and the no-data layout is
     * shown.
     */
    private var discussionDataList: ArrayList<ANDiscussionData>? = null
    private var hashTagData: ArrayList<HashTags>? = null
    /**
     * Selected hashtag ids passed to the adapter; null if the argument is missing.
     */
    private var hashTagIdData: ArrayList<String?>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_discussion_filter_details, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate rather than with the view, so broadcasts arrive even while no
        // view exists. The safe calls on the adapter skip them until an adapter is set.
        broadCastRegister()
    }

    private fun broadCastRegister() {
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(
            broadCastReceiver, IntentFilter(
                ANConstants.BROADCAST_DISCUSSION_UPDATE
            )
        )
        // The same receiver is registered for a second action, and onReceive tells the two apart
        // by the intent action.
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(
            broadCastReceiver, IntentFilter(
                ANConstants.BROADCAST_REMOVE_DISCUSSION_COMMENT
            )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // One unregisterReceiver call removes the receiver for both actions.
        LocalBroadcastManager.getInstance(activityContext).unregisterReceiver(broadCastReceiver)
    }

    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            // The extra is cast without a null check, so an update broadcast lacking it throws.
            // Otherwise the adapter receives the new data.
            if (intent?.action == ANConstants.BROADCAST_DISCUSSION_UPDATE) {
                val discussionData =
                    intent.getSerializableExtra(ANConstants.DISCUSSION_DATA) as ANDiscussionData
                discussionsListAdapter?.updateDiscussion(discussionData)
            } else if (intent?.action == ANConstants.BROADCAST_REMOVE_DISCUSSION_COMMENT) {
                // This broadcast carries no data, so the row at discussionPosition, the last one
                // clicked, is simply rebound.
                discussionsListAdapter?.notifyItemChanged(discussionPosition)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the arguments fill discussionDataList before setDiscussionData checks it.
        // initViews also attaches the layout manager and toggle listener before the adapter is
        // set.
        getIntentData()
        initViews()
        setDiscussionData()
    }

    private fun setDiscussionData() {
        // Only null shows the no-data layout; an empty list still gets an adapter and an empty
        // RecyclerView.
        if (discussionDataList != null) {
            discussionsListAdapter =
                ANDiscussionsListAdapter(
                    activityContext,
                    discussionDataList!!
                )

            // Mode and hashtag ids are given before the adapter is attached, so the first bind
            // already uses them.
            discussionsListAdapter?.isList(isList)
            discussionsListAdapter?.setHashTagList(hashTagIdData)
            requireView().findViewById<RecyclerView>(R.id.discussion_posts_list)?.adapter =
                discussionsListAdapter
            discussionsListAdapter!!.setClickItem(this)
        } else {
            noDataList()
        }
    }

    private fun noDataList() {
        requireView().findViewById<LinearLayout>(R.id.no_data_layout)?.visibility = View.VISIBLE
    }

    @Suppress("UNCHECKED_CAST")
    private fun getIntentData() {
        // Each key is optional, and a missing one leaves its field null. The casts check only for
        // ArrayList, not the element type, so any other Serializable value throws
        // ClassCastException.
        arguments?.let {
            it.getSerializable("FRAGMENT_ARG_DISCUSSION_DATA_LIST")?.let { list ->
                discussionDataList = list as ArrayList<ANDiscussionData>
            }
            it.getSerializable("FRAGMENT_ARG_HASH_TAG_DATA_LIST")?.let { list ->
                hashTagData = list as ArrayList<HashTags>
            }
            it.getSerializable("FRAGMENT_ARG_HASH_TAG_ID_SELECTED_LIST")?.let { list ->
                hashTagIdData = list as ArrayList<String?>
            }
        }
    }

    /*==============================================================================================
   * CLASS METHODS
   *============================================================================================*/
    /**
     * Initialize Views
     * */
    private fun initViews() {
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager!!.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.discussion_posts_list).layoutManager =
            linearLayoutManager
        // Adds margin_small spacing between rows.
        requireView().findViewById<RecyclerView>(R.id.discussion_posts_list).addItemDecoration(
            ANVerticalSpaceItemDecoration(ANUtils.getDimen(activityContext, R.dimen.margin_small))
        )
        // The listener is set before the adapter exists. Its safe calls do nothing when a toggle
        // fires early or when no list was passed.
        setListeners()


    }

    /**
     * Set Listeners
     * */
    private fun setListeners() {
        requireView().findViewById<RadioGroup>(R.id.grid_list_tab).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.show_grid -> {
                    // Only the adapter's mode flag changes, while the layout manager stays
                    // vertical linear. notifyDataSetChanged rebinds every row in the new mode.
                    isList = false
                    discussionsListAdapter?.isList(isList)
                    discussionsListAdapter?.notifyDataSetChanged()
                }
                R.id.show_list -> {
                    // Returning to list mode also runs the bottom animation on the RecyclerView;
                    // grid mode does not.
                    isList = true
                    discussionsListAdapter?.isList(isList)
                    discussionsListAdapter?.notifyDataSetChanged()
                    (ANUtils.animateRecyclerBottomAnimation(
                        activityContext,
                        requireView().findViewById(R.id.discussion_posts_list),
                        true
                    ))
                }
            }
        }
    }

    override fun clickDiscussion(discussionData: ANDiscussionData, position: Int) {
        this.discussionData = discussionData
        // The position is kept so that a later remove-comment broadcast can refresh this row.
        discussionPosition = position
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra(ANConstants.DISCUSSION_DATA, discussionData)
        intent.putExtra("FRAGMENT_NAME", "")
        intent.putExtra("FRAGMENT_ID", 15)
        // Opens the container activity with the discussion as an extra, using the animated start
        // helper.
        startActivityWithAnim(intent)
    }

    override fun likeDiscussion(discussionData: ANDiscussionData) {
        this.discussionData = discussionData
        val request = ANDiscussionRequest()
        request.discussionId = discussionData.discussionId
        val likeCall = ANRetrofitClient.create(activityContext).addDiscussionLike(
            request
        )
        likeCall.enqueue(object : Callback<ANLikeResponse> {
            override fun onFailure(call: Call<ANLikeResponse>, t: Throwable) {
                // Network or conversion failures show the throwable's localized message.
                showToast(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<ANLikeResponse>,
                response: Response<ANLikeResponse>
            ) {
                // A null body, as Retrofit gives for a non-2xx status, is ignored without any
                // message.
                val responseData = response.body()
                responseData?.let {
                    when (it.statusCode) {
                        // Success needs no further action in this callback.
                        ANApiConstants.SUCCESS_CODE -> {
                        }
                        // Assumes the host activity is an ANBaseActivity; the cast throws
                        // otherwise.
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }
                        else -> {
                            showToast(it.message)
                        }
                    }
                }
            }
        })
    }

    override fun likeDiscussionLikesCount(discussionData: ANDiscussionData) {
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", "")
        intent.putExtra("FRAGMENT_ID", 21)
        intent.putExtra(ANConstants.DISCUSSION_DATA, discussionData)
        // Unlike clickDiscussion, no position is stored and the activity starts without the
        // animation helper.
        startActivity(intent)
    }

}
