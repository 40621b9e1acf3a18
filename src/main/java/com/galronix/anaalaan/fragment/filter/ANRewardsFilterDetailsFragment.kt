/*
 * Shows a vertical list of rewards, narrowed to those carrying at least one selected hashtag id,
 * all taken from serialized fragment arguments. onCreate copies the arguments into fields before
 * onViewCreated runs initView, which filters the list and passes the result to setupRewards. A
 * null or empty result reveals the no-data layout and attaches no adapter. Tapping an item or its
 * get-it-now button opens ANContainerActivity with the reward's ids and page extras.
 */
package com.galronix.anaalaan.fragment.filter

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.adapter.ANRewardsAdapter
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.HashTags
import com.galronix.anaalaan.models.rewards.ANRewardsData

class ANRewardsFilterDetailsFragment : ANBaseFragment(){
    /**
     * Full unfiltered list; it stays null when the argument is absent.
     */
    private var rewardDataList : ArrayList<ANRewardsData>? = null
    private var hashTagData: ArrayList<HashTags>? = null
    /**
     * Selected ids, matched against the id of each hashtag on a reward.
     */
    private var hashTagIdData: ArrayList<String>? = null
    private var postsAdapter: ANRewardsAdapter? = null
    private var linearLayoutManager: LinearLayoutManager? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_rewards_filter_list, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs here so the fields are filled before initView filters on them in onViewCreated.
        getIntentData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView(){
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        val recyclerView: RecyclerView = requireView().findViewById(R.id.postsRecyclerView)
        // In the filter below, a reward with hashtag ids [a, b] and selected ids [b] is kept. A
        // reward with null hashtags is dropped, and so is every reward when no selection argument
        // was passed, because null never equals true.
        recyclerView.layoutManager = linearLayoutManager
        // Only rewards tagged with at least one of the selected hashtags are shown.
        setupRewards(rewardDataList?.filterTo(ArrayList()) { r -> r.hashtags?.any { hashTagIdData?.contains(it.id) == true } == true })
    }

    private fun setupRewards(rewardDataList : ArrayList<ANRewardsData>?) {
        // Null and empty lists both fall through to the no-data view.
        if (!rewardDataList.isNullOrEmpty()) {
            postsAdapter = ANRewardsAdapter(activityContext, rewardDataList)

            // The lookup is nullable, so if the view id is absent the adapter is never attached.
            val recyclerView: RecyclerView? = requireView().findViewById(R.id.postsRecyclerView)
            recyclerView?.adapter = postsAdapter
            postsAdapter!!.setClickListener(object : ANRewardsAdapter.OnItemClickListener {
                // Only the interface's own handling runs here, so upgrade taps open nothing.
                override fun onUpgrade(data: ANRewardsData) {
                    super.onUpgrade(data)
                }

                override fun onClickGetItem(data: ANRewardsData) {
                    super.onClickGetItem(data)
                    showRewardDetails(data)
                }

                override fun onPressGEtItNow(data: ANRewardsData) {
                    super.onPressGEtItNow(data)
                    showRewardDetails(data)
                }

            })
        } else {
            noDataList()
        }
    }

    private fun noDataList() {
        val noDataView: LinearLayout? = requireView().findViewById(R.id.no_data_layout)
        if (noDataView != null) {
            noDataView.visibility = View.VISIBLE
        }
    }

    private fun showRewardDetails(data: ANRewardsData) {
        val intent = Intent(
            activityContext,
            ANContainerActivity::class.java
        )
        intent.putExtra(ANConstants.REWARD_ID, data.id)
        // Null and empty user reward ids are both left out of the intent.
        if(!data.userRewardId.isNullOrEmpty()) {
            intent.putExtra(ANConstants.USER_REWARD_ID, data.userRewardId)
        }
        intent.putExtra("FRAGMENT_NAME", getString(R.string.rewards))
        intent.putExtra("FRAGMENT_ID", 24)
        intent.putExtra(ANConstants.REWARDS_NEW_PAGE, true)
        startActivity(intent)
    }

    private fun getIntentData() {

        val bundle = arguments
        if (bundle != null) {
            // Only overwrite the fields when the argument is present
            bundle.getSerializable("FRAGMENT_ARG_REWARDS_DATA_LIST")?.let {
                rewardDataList = it as ArrayList<ANRewardsData>
            }
            bundle.getSerializable("FRAGMENT_ARG_HASH_TAG_DATA_LIST")?.let {
                hashTagData = it as ArrayList<HashTags>
            }
            bundle.getSerializable("FRAGMENT_ARG_HASH_TAG_ID_SELECTED_LIST")?.let {
                hashTagIdData = it as ArrayList<String>
            }
        }
    }

}
