/*
 * A RecyclerView adapter that shows discussions either as list rows or as grid cards, optionally
 * narrowed to those carrying selected hashtags. discussionList holds every loaded discussion,
 * while filteredArray holds the ones on screen, and adapter positions index into filteredArray.
 * The isList flag picks the row layout through getItemViewType, and clickItem receives opens,
 * likes and like-count taps. Because the listeners call clickItem with !!, setClickItem has to run
 * before the user taps anything, or the tap throws. addData, updateDiscussion and setHashTagList
 * keep both lists in step and send the matching change notifications.
 */
package com.galronix.anaalaan.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.models.HashTags
import com.galronix.anaalaan.models.discussions.ANDiscussionData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.dateStr
import com.galronix.anaalaan.utils.formatTo
import com.galronix.anaalaan.utils.getValueFromView
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.utils.toDate
import com.galronix.anaalaan.views.ANGothamBoldTextView
import com.galronix.anaalaan.views.ANGothamBookTextView

class ANDiscussionsListAdapter(val context: Context, private val discussionList: ArrayList<ANDiscussionData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These are the two view type values, 0 and 1. getItemViewType returns one of them and
     * onCreateViewHolder checks it, and every item in the adapter shares the same type at any
     * moment.
     */
    private var ITEM_TYPE_LIST = 0
    private val ITEM_TYPE_GRID = 1
    /**
     * A null value means no hashtag filter is active. Once a filter is set, addData re-runs it
     * instead of appending directly.
     */
    private var hashTagArray: ArrayList<String?>? = null
    /**
     * Typed as Any?, but only ANDiscussionData objects are ever added, which is why
     * onBindViewHolder and updateDiscussion cast items back.
     */
    private var filteredArray = ArrayList<Any?>()
    private var isList = true
    private var clickItem: ClickDiscussion? = null

    init {
        // The adapter starts unfiltered. filteredArray is a separate list holding the same
        // discussion objects, so filtering never removes anything from discussionList.
        filteredArray.addAll(this.discussionList)
    }

    override fun getItemCount(): Int {
        return filteredArray.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        if (viewType == ITEM_TYPE_LIST) {
            val v = LayoutInflater.from(context).inflate(R.layout.discussion_lists_adapter, parent, false)
            vh = DiscussionsListViewHolder(v)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.discussion_grid_adapter, parent, false)
            vh = DiscussionsGridViewHolder(view)
        }
        return vh
    }

    /**
     * Binding reads the holder's adapter position rather than the position parameter and hands it
     * on, so the click listeners capture the position as it was at bind time.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DiscussionsGridViewHolder) {
            val discussionData = filteredArray[holder.getAdapterPosition()] as ANDiscussionData
            holder.setDiscussionData(discussionData, holder.getAdapterPosition())
        } else {
            val holder1 = holder as DiscussionsListViewHolder
            val discussionData = filteredArray[holder1.adapterPosition] as ANDiscussionData
            holder1.setDiscussionData(discussionData, holder1.adapterPosition)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isList) ITEM_TYPE_LIST else ITEM_TYPE_GRID
    }

    /**
     * This only sets the flag and sends no notification, so only holders created or rebound
     * afterwards use the new layout.
     */
    fun isList(isList: Boolean) {
        this.isList = isList
    }

    fun setClickItem(clickItem: ClickDiscussion) {
        this.clickItem = clickItem
    }

    /**
     * Without a filter, the new items are appended and only the new range is announced. For
     * example, with 10 shown and 5 added, this calls notifyItemRangeInserted(10, 5). With a
     * filter, the whole filtered list is rebuilt and refreshed instead.
     */
    fun addData(discussionList: ArrayList<ANDiscussionData>) {
        val lastIndex = filteredArray.size
        this.discussionList.addAll(discussionList)
        // With a hashtag filter set, the filter runs again over all discussions.
        if (hashTagArray != null) return setHashTagList(hashTagArray)
        filteredArray.addAll(discussionList)
        notifyItemRangeInserted(lastIndex, discussionList.size)
    }

    /**
     * Ids are compared ignoring case, and every matching entry in both lists is replaced. Only
     * positions in filteredArray get notifyItemChanged, because those are the only ones on screen.
     */
    fun updateDiscussion(discussionData: ANDiscussionData) {
        for ((index, data) in discussionList.withIndex())
            if (discussionData.discussionId.equals(data.discussionId, ignoreCase = true)) discussionList[index] = discussionData
        for ((index, data) in filteredArray.withIndex()) {
            if (discussionData.discussionId.equals((data as ANDiscussionData).discussionId, ignoreCase = true)) {
                filteredArray[index] = discussionData
                notifyItemChanged(index)
            }
        }
    }

    /**
     * A discussion is kept if any of its hashtag ids is in the selection. For example, selection
     * [a] keeps a discussion tagged [b, a]. A null or empty selection matches nothing and empties
     * the display, and a null argument also leaves hashTagArray null for later addData calls.
     */
    fun setHashTagList(hashTagIdData: ArrayList<String?>?) {
        hashTagArray = hashTagIdData
        // Keep only discussions tagged with at least one of the selected hashtags
        val array = ArrayList<Any?>()
        for (discussion: ANDiscussionData in discussionList) {
            val hashtags = discussion.hashtags
            if (hashtags != null && hashtags.any { hashtag: HashTags -> hashTagArray?.contains(hashtag.id) == true }) {
                array.add(discussion)
            }
        }
        filteredArray = array
        notifyDataSetChanged()
    }

    /**
     * Opens the system chooser for a plain-text ACTION_SEND, with the link as EXTRA_TEXT.
     */
    internal fun shareLink(shareUrl: String?) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl)
        context.startActivity(Intent.createChooser(shareIntent, "Share link!"))
    }

    inner class DiscussionsListViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun setDiscussionData(discussionData: ANDiscussionData, adapterPosition: Int) {
            loadImage(view.findViewById(R.id.discussionImage), discussionData.mainImage)
            // discussionTime!! throws if the time is null. When dateStr returns something
            // different from the raw value, the raw value is parsed and shown as dd-MMM-yyyy hh:mm
            // a. Otherwise dateStr's text is shown unchanged.
            val dateString = dateStr(discussionData.discussionTime!!)
            if (discussionData.discussionTime != dateString) {
                val date = discussionData.discussionTime?.toDate()
                val formatter = date?.formatTo("dd-MMM-yyyy hh:mm a")
                ANUtils.setValueToView(view.findViewById(R.id.discussionDate), formatter)
            } else {
                ANUtils.setValueToView(view.findViewById(R.id.discussionDate), dateString)
            }
            ANUtils.setValueToView(view.findViewById(R.id.discussionTitle), discussionData.title)
            // Opening uses the position captured at bind time, not a fresh lookup.
            view.setOnClickListener { clickItem!!.clickDiscussion(discussionData, adapterPosition) }
            val hashtags = discussionData.hashtags
            if (hashtags != null) {
                // Holders are recycled, so tag chips left from a previously bound discussion must
                // be cleared before adding this one's. An empty hashtag list leaves the strip
                // visible but empty.
                view.findViewById<LinearLayout>(R.id.hash_tag_container)?.removeAllViews()
                view.findViewById<HorizontalScrollView>(R.id.scrollView)?.visibility = View.VISIBLE
                val count = hashtags.size
                for (i in 0 until count) {
                    // The cast requires the adapter to be built with an Activity context. Any
                    // other Context throws ClassCastException here.
                    val hashTagItemView = (context as Activity).layoutInflater.inflate(R.layout.hash_tag_item, null)
                    val name = hashtags[i].name
                    // A tag with a null name keeps whatever text the hash_tag_item layout sets.
                    if (name != null) hashTagItemView.findViewById<ANGothamBookTextView>(R.id.hashTagName).text = name
                    view.findViewById<LinearLayout>(R.id.hash_tag_container)?.addView(hashTagItemView)
                }
            } else {
                view.findViewById<HorizontalScrollView>(R.id.scrollView)?.visibility = View.GONE
            }
        }
    }

    inner class DiscussionsGridViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun setDiscussionData(discussionData: ANDiscussionData, adapterPosition: Int) {
            val imageView = view.findViewById<ImageView>(R.id.discussionImageGrid)
            // The grid image is resized using the small padding dimension before the picture loads
            // into it.
            ANUtils.setImageSize(context, imageView, ANUtils.getDimen(context, R.dimen.padding_small))
            loadImage(view.findViewById(R.id.discussionImageGrid), discussionData.mainImage)
            ANUtils.setValueToView(view.findViewById(R.id.info_text_title), discussionData.title)
            ANUtils.setValueToView(view.findViewById(R.id.info_text_description), discussionData.description)
            val dateString = dateStr(discussionData.discussionTime!!)
            if (discussionData.discussionTime != dateString) {
                val date = discussionData.discussionTime?.toDate()
                val formatter = date?.formatTo("dd-MMM-yyyy hh:mm a")
                ANUtils.setValueToView(view.findViewById(R.id.post_time), formatter)
            } else {
                ANUtils.setValueToView(view.findViewById(R.id.post_time), dateString)
            }
            ANUtils.setValueToView(view.findViewById(R.id.comments_count), discussionData.commentCount.toString())
            ANUtils.setValueToView(view.findViewById(R.id.favorites_count), discussionData.likeCount.toString())
            if (discussionData.isLiked) {
                view.findViewById<ImageView>(R.id.favorites).setImageResource(R.drawable.heart_red_comment)
            } else {
                view.findViewById<ImageView>(R.id.favorites).setImageResource(R.drawable.heart_gray_comment)
            }
            // The comment icon turns red when isCommented is set, mirroring the like icon above.
            if (discussionData.isCommented) {
                view.findViewById<ImageView>(R.id.comments).setImageResource(R.drawable.comment_reply_red)
            } else {
                view.findViewById<ImageView>(R.id.comments).setImageResource(R.drawable.comment_reply_gray)
            }
            view.findViewById<LinearLayout>(R.id.commentsContainer).setOnClickListener { clickItem!!.clickDiscussion(discussionData, adapterPosition) }
            view.setOnClickListener { clickItem!!.clickDiscussion(discussionData, adapterPosition) }
            // A like only ever goes from off to on. It mutates the shared discussion object in
            // place, bumps the shown count (for example 4 to 5), and then reports the like to
            // clickItem. Tapping an already liked discussion does nothing.
            view.findViewById<ImageView>(R.id.favorites).setOnClickListener {
                if (!discussionData.isLiked) {
                    discussionData.isLiked = true
                    view.findViewById<ImageView>(R.id.favorites).setImageResource(R.drawable.heart_red_comment)
                    val count = discussionData.likeCount + 1
                    discussionData.likeCount = count
                    ANUtils.setValueToView(view.findViewById(R.id.favorites_count), discussionData.likeCount.toString())
                    clickItem!!.likeDiscussion(discussionData)
                }
            }
            view.findViewById<LinearLayout>(R.id.shareContainer).setOnClickListener {
                val sourceUrl = discussionData.source_url
                val shareUrl = discussionData.shareLink
                // A non-empty source_url is shared when present. Otherwise shareLink is shared,
                // and if that is null as well, nothing happens.
                if (!(sourceUrl != null && sourceUrl != "")) {
                    shareUrl?.let { shareLink(it) }
                } else {
                    shareLink(sourceUrl)
                }
            }
            view.findViewById<ANGothamBoldTextView>(R.id.favorites_count).setOnClickListener {
                // The text currently shown in the view is checked, so a count of "0" opens no list
                // of likers.
                if (!it.getValueFromView().equals("0")) {
                    clickItem!!.likeDiscussionLikesCount(discussionData)
                }
            }
            val hashtags = discussionData.hashtags
            if (hashtags != null) {
                view.findViewById<LinearLayout>(R.id.hash_tag_container)?.removeAllViews()
                view.findViewById<HorizontalScrollView>(R.id.scrollView)?.visibility = View.VISIBLE
                val count = hashtags.size
                for (i in 0 until count) {
                    val hashTagItemView = (context as Activity).layoutInflater.inflate(R.layout.hash_tag_item, null)
                    val name = hashtags[i].name
                    if (name != null) hashTagItemView.findViewById<ANGothamBookTextView>(R.id.hashTagName).text = name
                    view.findViewById<LinearLayout>(R.id.hash_tag_container)?.addView(hashTagItemView)
                }
            } else {
                view.findViewById<HorizontalScrollView>(R.id.scrollView)?.visibility = View.GONE
            }
            val sourceUrl = discussionData.source_url
            // The origin row appears for any non-null source_url, including an empty one, but
            // tapping it only opens a browser when the URL is non-empty.
            if (sourceUrl != null) {
                view.findViewById<LinearLayout>(R.id.origin_container)?.visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.origin_url)?.text = sourceUrl
                view.findViewById<LinearLayout>(R.id.origin_container)?.setOnClickListener {
                    if (sourceUrl != "") {
                        var url = sourceUrl
                        if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://$url"
                        val openUri = Intent(Intent.ACTION_VIEW)
                        openUri.data = Uri.parse(url)
                        context.startActivity(openUri)
                    }
                }
            } else view.findViewById<LinearLayout>(R.id.origin_container)?.visibility = View.GONE
        }
    }

    /**
     * The host implements these callbacks. clickDiscussion comes from row, card or comment taps,
     * likeDiscussion follows a local like, and likeDiscussionLikesCount follows a tap on a
     * non-zero like count.
     */
    interface ClickDiscussion {
        fun clickDiscussion(discussionData: ANDiscussionData, position: Int)
        fun likeDiscussion(discussionData: ANDiscussionData)
        fun likeDiscussionLikesCount(discussionData: ANDiscussionData)
    }
}
