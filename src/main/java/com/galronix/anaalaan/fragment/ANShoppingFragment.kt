/*
 * Lists the products of one category in pages fetched over the network, with pull-to-refresh and
 * infinite scrolling. Its fields hold shared paging state: the next page number, how many items
 * have arrived, the server's total, and a loading flag. getProductData sends one request per page.
 * Each successful response appends to productDataList1 and advances the page. The scroll listener
 * requests more pages only while fewer items have arrived than the server reports and no request
 * is in flight. A refresh resets this state before fetching page 1 again.
 */
package com.galronix.anaalaan.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANShoppingDetailsActivity
import com.galronix.anaalaan.adapter.ANShoppinglistAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANProductRequest
import com.galronix.anaalaan.api.response.ANShoppingResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.post.ANRewardsListFragment
import com.galronix.anaalaan.models.ANProductsData
import com.galronix.anaalaan.models.ANUserData

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANShoppingFragment : ANBaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    var shoppinglistadapter: ANShoppinglistAdapter? = null
    var recycler_shopping_list: RecyclerView? = null
    private var txt_header: TextView? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Set before a scroll-triggered request and cleared in both callbacks, so scrolling cannot
     * queue overlapping page requests.
     */
    var loading = false
    var userData: ANUserData? = null
    /**
     * The next page to request. It starts at 1 and only advances after a non-empty page has been
     * appended.
     */
    var pageNumber = 1
    var proRecyclerViewPullRefresh: SwipeRefreshLayout? = null
    var isLoaded = false
    var productDataList1 = ArrayList<ANProductsData>()
    private var productRequest: ANProductRequest? = null
    private var productCategoryId = ""
    /**
     * The total the server reported, taken from page.totalCount on the latest successful response.
     */
    var totalItemCount = 0
    /**
     * Products received so far. For example, with a total of 25 and pages of 10, it is 20 after
     * two pages, and 20 < 25 loads a third; at 25, paging stops.
     */
    var totalItemSize = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_a_n_shopping, container, false)
        arguments?.let {
            // Checked first so that the !! below cannot throw when the argument is missing; the
            // field then keeps its default.
            if (it.getString("PRODUCT_CATEGORY_ID") != null) {
                productCategoryId = it.getString("PRODUCT_CATEGORY_ID")!!
            }
        }

        proRecyclerViewPullRefresh = view.findViewById(R.id.proRecyclerViewPullRefresh)
        proRecyclerViewPullRefresh!!.setOnRefreshListener(this)
        recycler_shopping_list = view.findViewById(R.id.recycler_shopping_list)
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager!!.orientation = RecyclerView.VERTICAL
        recycler_shopping_list!!.layoutManager = linearLayoutManager
        proRecyclerViewPullRefresh!!.setColorSchemeResources(R.color.theme_color, R.color.theme_color, R.color.theme_color, R.color.theme_color)

            // The listener is attached once per created view. It reads the fields above each time
            // the list nears its end.
            initScroller();


        return view
    }

    private fun initScroller() {
        recycler_shopping_list?.let {
            it.addOnScrollListener(object : ANRewardsListFragment.PaginationScrollListener(linearLayoutManager!!) {
                override fun loadMoreItems() {
                    if (!loading) {
                        // No request is sent once every item the server counted has been received.
                        if (totalItemCount > totalItemSize) {
                            loading = true
                            getProductData(false)
                        }
                    }
                }
            })
        }

    }

    /**
     * isReload resets the paging state before requesting. isRefresh skips requestDidStart, because
     * the swipe spinner already shows progress.
     */
    fun getProductData(isReload: Boolean, isRefresh: Boolean = false) {
        if (isReload) {
            pageNumber = 1
            totalItemSize = 0
            // The adapter is cleared because it holds the old list object. The next response then
            // builds a new adapter around the new list.
            shoppinglistadapter = null
            productDataList1 = ArrayList()
        }
        if (!isRefresh)
            requestDidStart()
        val request = ANProductRequest()

        request.page = pageNumber
        request.category_id = productCategoryId
        ANRetrofitClient.create(activityContext)
            .getProductdata(request)
            .enqueue(object : Callback<ANShoppingResponse> {
                override fun onResponse(call: Call<ANShoppingResponse>, response: Response<ANShoppingResponse>) {
                    // Cleanup runs before the body is inspected, so the progress indicators and
                    // loading flag are reset for any HTTP response, including one without a body.
                    requestDidFinish()
                    proRecyclerViewPullRefresh?.let { it.isRefreshing = false }
                    this@ANShoppingFragment.loading = false
                    response.body()?.let {
                        when (it.statusCode) {
                            ANApiConstants.SUCCESS_CODE -> {
                                // The !! throws if a success response lacks page or totalCount.
                                totalItemCount = it.page!!.totalCount!!
                                it.data?.let {
                                    val products = it.products
                                    if (products != null) {

                                        if (products.isNotEmpty()) {
                                            this@ANShoppingFragment.view?.findViewById<LinearLayout>(R.id.no_data_layout1)?.visibility = View.GONE
                                            totalItemSize += it.products!!.size

                                            // Pages are appended to productDataList1, which the
                                            // adapter shows.
                                            productDataList1.addAll(products)
                                            // An existing adapter already wraps this same list
                                            // object, so notifying it is enough. The click
                                            // callback is set only when the adapter is first
                                            // created.
                                            if (shoppinglistadapter != null) shoppinglistadapter!!.notifyDataSetChanged() else {
                                            shoppinglistadapter = ANShoppinglistAdapter(activityContext, productDataList1)
                                            recycler_shopping_list?.adapter = shoppinglistadapter
                                            shoppinglistadapter?.setAdapterCallaback(object : ANShoppinglistAdapter.OnClickListener{
                                                override fun onItemClick(data: ANProductsData) {
                                                    var intent = Intent(activityContext,ANShoppingDetailsActivity::class.java)
                                                    intent.putExtra(ANConstants.PRODUCT_ID,data.id)
                                                    startActivity(intent)
                                                }
                                            })
                                            }

                                            // The page advances only here, so an empty or failed
                                            // page leaves pageNumber unchanged for the next
                                            // request.
                                            pageNumber++
                                        } else {
                                            noDataList()
                                        }
                                    } else {
                                        noDataList()
                                    }
                                }
                            }

                            // A session-out status shows the server message, exactly like the else
                            // branch.
                            ANApiConstants.SESSION_OUT_CODE ->{

                                showToast(it.message)
                            }


                            else ->
                                showToast(it.message)
                        }
                    }

                }


                // A failure is cleaned up the same way as a response, but nothing is appended. The
                // next scroll request retries the same page.
                override fun onFailure(call: Call<ANShoppingResponse>, t: Throwable) {
                    requestDidFinish()
                    proRecyclerViewPullRefresh?.let { it.isRefreshing = false }
                    this@ANShoppingFragment.loading = false
                    showToast(t.localizedMessage)
                }


            })


    }


    fun noDataList() {

        // The empty placeholder appears only if no page has loaded yet. An empty later page keeps
        // the list already shown.
        if (pageNumber == 1) {
            requireView().findViewById<LinearLayout>(R.id.no_data_layout1)?.let {
                it.visibility = View.VISIBLE
            }


        }

    }

    /**
     * Same reset as isReload, but isRefresh = true, so requestDidStart is skipped. The callbacks
     * stop the swipe spinner.
     */
    override fun onRefresh() {

        totalItemSize = 0
        shoppinglistadapter = null
        productDataList1 = ArrayList()
        pageNumber = 1
        getProductData(false, true)


    }

}
