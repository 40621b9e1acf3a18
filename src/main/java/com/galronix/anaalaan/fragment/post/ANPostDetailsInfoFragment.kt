/*
 * Shows the details of one post. onCreate reads the post from the fragment arguments, and once the
 * view exists, initViews builds an empty media pager and initData fills it along with the title,
 * description, time, hashtags and source link. initViews must run before initData, because
 * initData adds one media page per media item to the adapter that initViews creates. A host can
 * call pauseVideo to stop playback on every media page. Tapping the source link opens it through
 * shareLink.
 */
package com.galronix.anaalaan.fragment.post

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.galronix.anaalaan.R
import com.galronix.anaalaan.adapter.ANPagerAdapter
import com.galronix.anaalaan.analytics.ANFireBaseAnalytics
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.ANPostData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.dateStr
import com.galronix.anaalaan.utils.formatTo
import com.galronix.anaalaan.utils.toDate
import com.galronix.anaalaan.views.ANGothamBookTextView
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.pixelcan.inkpageindicator.InkPageIndicator

/**
 * A simple [Fragment] subclass.
 *
 */
class ANPostDetailsInfoFragment : ANBaseFragment() {

    /**
     * Stays null until initViews runs, so pauseVideo does nothing if it is called before the view
     * is created.
     */
    var adapter: ANPagerAdapter? = null

    private var postData: ANPostData? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /* arguments passed will be stored inside 'this.arguments' var */
        this.arguments?.let {
            // postData is set only when this argument key is present. initData dereferences it
            // with !!, so a missing argument throws once the view is created.
            it.getSerializable("FRAGMENT_ARG_POST_DATA")?.let { postData = it as ANPostData}
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_posts_details_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initData()
    }

    private fun initViews() {

        // A new adapter is built every time the view is created, so pages from an earlier view are
        // not carried over.
        adapter = ANPagerAdapter(childFragmentManager)

        ANUtils.setImageSize(
            activityContext,
            requireView().findViewById<RelativeLayout>(R.id.pager_layout),
            ANUtils.getDimen(activityContext, R.dimen.padding_small)
        )
        requireView().findViewById<ViewPager>(R.id.image_pager).adapter = adapter
        // The indicator follows the same pager, showing one dot per page.
        requireView().findViewById<InkPageIndicator>(R.id.indicator).setViewPager(requireView().findViewById<ViewPager>(R.id.image_pager))
        // Makes sure the page list is empty before initData adds one page per media item.
        adapter!!.fragments.clear()
        ANFireBaseAnalytics.trackScreen(activityContext,"feed_detail_info")
    }

    fun pauseVideo(){
        // Walks every page the adapter holds and stops playback in each media page. Pages of any
        // other type are skipped.
        adapter?.let { pagerAdapeter ->
            pagerAdapeter.fragments?.let { fragments ->
                for (fragment in fragments){
                    if (fragment is ANPostInfoMediaFragment){
                        fragment.stopVideo()
                    }
                }
            }
        }
    }

    private fun initData() {

        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.title).text = postData!!.title
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.description).text = postData!!.description
        // A null post_time throws here because of the !!.
        val post_timeStr = postData!!.post_time!!.dateStr()
        // If dateStr changes the raw string, the raw value is parsed and reformatted as day, short
        // month name, year and 12-hour time with AM/PM. Otherwise the dateStr text is shown as it
        // is.
        if (postData?.post_time != post_timeStr){
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.time).text = postData!!.post_time?.toDate()?.formatTo("dd-MMM-yyyy hh:mm a")
        }else{
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.time).text = post_timeStr
        }
        // The dots are hidden only for exactly one media item. Zero items or a null list leave
        // them visible, since a null size is not equal to 1.
        if (postData!!.medias?.size == 1){
            requireView().findViewById<InkPageIndicator>(R.id.indicator).visibility = View.GONE
        }else{

            requireView().findViewById<InkPageIndicator>(R.id.indicator).visibility = View.VISIBLE
        }
        // Each media item becomes its own page, carrying its url, type and thumbnail image under
        // these keys. The adapter is notified after every add.
        postData?.medias?.forEach {media->
            val mediaData = Bundle()
            mediaData.putString("MEDIA_TYPE_URL",media.url)
            mediaData.putString("MEDIA_TYPE",media.mediaType)
            mediaData.putString("MEDIA_THUMP_IMG",media.image)
            val fragment = ANPostInfoMediaFragment()
            fragment.arguments = mediaData
            adapter!!.fragments.add(fragment)
            adapter!!.notifyDataSetChanged()
        }
        // Any non-null list, even an empty one, makes the hashtag row visible. Old chips are
        // removed first, so running this again does not duplicate them.
        postData?.hashtags?.let {
            requireView().findViewById<LinearLayout>(R.id.hashTagsLayout).removeAllViews()
            requireView().findViewById<HorizontalScrollView>(R.id.hashTagsLayoutHorizontal).visibility = View.VISIBLE
            for (i in 0 until it.size){
                // Assumes the context is an Activity. A tag with a null name keeps the layout's
                // default text.
                val view = (context as Activity).layoutInflater.inflate(R.layout.hash_tag_item,null)
                it[i].name?.let {name ->
                    view.findViewById<ANGothamBookTextView>(R.id.hashTagName).text = name
                }
                requireView().findViewById<LinearLayout>(R.id.hashTagsLayout).addView(view)
            }
        }

        postData?.source_url?.let { url ->
            requireView().findViewById<LinearLayout>(R.id.sourceUrlLayout).visibility = View.VISIBLE
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.sourceUrl).text = url
            requireView().findViewById<LinearLayout>(R.id.sourceUrlLayout).apply {
                this?.setOnClickListener {
                    // An empty url is shown, but tapping it opens nothing.
                    if (url != "") {
                        shareLink(url)
                    }
                }
            }
        } ?: kotlin.run {
            // With no source url, the row is hidden and given a click listener that does nothing.
            requireView().findViewById<LinearLayout>(R.id.sourceUrlLayout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.sourceUrlLayout).apply {
                this?.setOnClickListener {

                }
            }
        }
    }

    internal fun shareLink(shareUrl: String) {
        val url = if (!shareUrl.startsWith("http://") && !shareUrl.startsWith("https://"))
            "http://" + shareUrl
        else
            shareUrl
        // ACTION_VIEW lets the system choose an app, such as a browser, to open the link.
        val browserIntent = Intent(Intent.ACTION_VIEW)
        browserIntent.data = Uri.parse(url)
        activityContext.startActivity(browserIntent)
    }
}
