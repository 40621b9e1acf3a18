/*
 * Shows a list of tickets, taken from the fragment arguments, in a two-column grid, and opens a
 * ticket's link when it is tapped. onViewCreated sets the layout manager first. It then reads the
 * optional reward data before building the adapter, because the adapter receives that data when it
 * is constructed. PaginationScrollListener is a nested helper that calls loadMoreItems once the
 * list is scrolled to its end.
 */
package com.galronix.anaalaan.fragment.rewards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.request.rewards.ANShowTicketsListAdapter
import com.galronix.anaalaan.api.response.rewards.ANRewardsDetailsResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.galronix.anaalaan.utils.loadIntentUrl
import kotlinx.android.synthetic.main.show_tickets_fragment.view.*

class ANShowTicketFragment : ANBaseFragment() {

  private var rewardsListAdapter: ANShowTicketsListAdapter? = null

  private var loading = false
  private var gridLayoutManager: GridLayoutManager? = null

  private var totalItemCount: Int = 0
  private var totalItemSize: Int = 0

  var pageNumber = 1

  var isLoaded = false

  var rewardData: ANRewardsData? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.show_tickets_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initViews()
    val args = arguments
    args?.let {
      // Reward data is optional. Without it, rewardData stays null and the adapter is given null.
      val rewardsData = args.getSerializable(ANConstants.REWARD_DETAILS_DATA)
      if (rewardsData != null) {
        rewardData = rewardsData as ANRewardsData
      }
      val rewardsList = args.getSerializable(ANConstants.TICKET_DATA)
      // TICKET_DATA must be present and hold an ArrayList of tickets, since setupRewards casts it
      // to ArrayList.
      setupRewards(rewardsList as List<ANRewardsDetailsResponse.Ticket>)
    }
  }

  private fun initViews() {
    gridLayoutManager = GridLayoutManager(activityContext, 2)

    requireView().tickets_list?.layoutManager = gridLayoutManager
  }

  private fun setupRewards(data: List<ANRewardsDetailsResponse.Ticket>) {
    rewardsListAdapter = ANShowTicketsListAdapter(activityContext, data as ArrayList<ANRewardsDetailsResponse.Ticket>, rewardData)
    requireView().tickets_list?.adapter = rewardsListAdapter

    rewardsListAdapter?.apply {
      this.setOnClickItem(object : ANShowTicketsListAdapter.OnClickItem {
        override fun onItemClicked(data: ANRewardsDetailsResponse.Ticket) {
          // The tapped ticket's ticket value is handed to loadIntentUrl together with this
          // fragment's context.
          loadIntentUrl(activityContext, data.ticket)
        }
      })
    }
  }

  // Accepts any LinearLayoutManager, including GridLayoutManager, which extends it.
  abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      super.onScrolled(recyclerView, dx, dy)
      val visibleItemCount = layoutManager.childCount
      val totalItemCount = layoutManager.itemCount
      val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

      // Fires when the last item is visible. For example, 10 children starting at position 40 of
      // 50 give 10 + 40 >= 50, which triggers it. The position check skips the -1 returned when
      // nothing is visible. It fires again on each scroll event while the condition holds.
      if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
        loadMoreItems()
      }
    }

    abstract fun loadMoreItems()
  }
}
