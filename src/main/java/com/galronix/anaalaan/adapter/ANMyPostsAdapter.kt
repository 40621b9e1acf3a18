/*
 * Feeds a RecyclerView with a user's posts and advertisements mixed in one list, and passes row
 * taps to an OnClickItem listener. The constructor builds allArray once, with pinned posts first,
 * then the rest, each sorted descending by post_time, and ads spliced in. filteredArray starts as
 * a copy of it and is what every adapter callback reads. setHashTagList narrows filteredArray to
 * posts carrying chosen hashtag ids, and addData appends later pages. setOnClickItem must be
 * called before any row is tapped, since every handler dereferences the listener with !!.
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
import com.galronix.anaalaan.api.response.posts.ANPostResponse
import com.galronix.anaalaan.models.ANPostData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.dateStr
import com.galronix.anaalaan.utils.formatTo
import com.galronix.anaalaan.utils.getValueFromView
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.utils.toDate
import com.galronix.anaalaan.views.ANBaseTextView
import com.galronix.anaalaan.views.ANGothamBookTextView

/**
 * context must be an Activity whenever a post has hashtags, because setPostData casts it to get
 * its layoutInflater; shareLink also starts its view intent from it.
 */
class ANMyPostsAdapter(
    val context: Context,
    private val advertisementData: ArrayList<ANPostResponse.AdvertisementData>,
    postData: ArrayList<ANPostData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids that getItemViewType returns and onCreateViewHolder uses to pick a layout.
     */
    private var viewTypePost = 0
    private val viewTypeAdd = 1
    private var onClickItem: OnClickItem? = null
    /**
     * Every post and ad in display order, kept unfiltered so that a new hashtag filter always
     * starts from the full set.
     */
    private var allArray = ArrayList<Any>()
    /**
     * The rows actually shown; getItemCount, getItemViewType and onBindViewHolder all index into
     * this list.
     */
    private var filteredArray = ArrayList<Any>()
    /**
     * The current hashtag id filter, null until setHashTagList is called with a list.
     */
    private var hashTagArray: ArrayList<String>? = null

    init {
        val totalAds = advertisementData.size
        val sorted = postData.partition {
            it.is_pinned_to_top
        }
        val pinnedPosts = sorted.first
        val otherPosts = sorted.second
        // Pinned posts stay ahead of all others whatever their time, and within each group a
        // higher post_time comes first.
        allArray.addAll(pinnedPosts.sortedByDescending { it.post_time })
        allArray.addAll(otherPosts.sortedByDescending { it.post_time })
        // Interleave an advertisement after every second post; leftover ads go to the end
        var indexTmp = 0
        // Example with 5 posts and 3 ads: at index 2 ad 0 goes to position 2, and at index 4 ad 1
        // goes to 4+1=5 because the earlier ad shifted later rows, giving P P A P P A P; ad 2 is
        // then appended. With fewer than 3 posts no ad is spliced in, and all ads follow the
        // posts.
        postData.forEachIndexed { index, anPostData ->

            if (index != 0 && index % 2 == 0 && indexTmp < totalAds) {
                allArray.add(index + indexTmp, advertisementData[indexTmp])
                indexTmp++
            }
        }
        if (indexTmp < totalAds) {
            allArray.addAll(advertisementData.subList(indexTmp, totalAds))
        }
        // Starts unfiltered; setHashTagList later replaces this list object rather than editing
        // it.
        filteredArray.addAll(allArray)
    }

    fun setOnClickItem(onClickItem: OnClickItem) {
        this.onClickItem = onClickItem
    }

    override fun getItemCount(): Int {
        return filteredArray.size
    }

    /**
     * Any viewType other than viewTypePost gets the advertisement layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == this.viewTypePost) {
            val inflater = LayoutInflater.from(context)
            val postAdapter = inflater.inflate(R.layout.posts_adapter, parent, false)
            PostViewHolder(postAdapter)
        } else {
            val inflater = LayoutInflater.from(context)
            val addAdapter = inflater.inflate(R.layout.posts_add_adapter, parent, false)
            AddViewHolder(addAdapter)
        }


    }

    /**
     * Each branch casts the row at position, so the holder chosen through getItemViewType must
     * match the kind of item stored there.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is PostViewHolder) {
            viewHolder.populate(filteredArray[position] as ANPostData)
        }
        if (viewHolder is AddViewHolder) {
            viewHolder.populate(filteredArray[position] as ANPostResponse.AdvertisementData)
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (filteredArray[position] is ANPostData) {
            return this.viewTypePost
        }
        return this.viewTypeAdd
    }

    /**
     * The row layout holds both a normal and a pinned variant; every bind sets both visibilities,
     * so a recycled holder never shows the variant left from its previous post.
     */
    inner class PostViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val postsItemNormal = view.findViewById<LinearLayout>(R.id.posts_item_normal)
        private val postsItemPinned: LinearLayout = view.findViewById(R.id.posts_item_pinned)
        fun populate(data: ANPostData) {
            // The image and info handlers read the post back from the tag and read adapterPosition
            // at tap time, so a recycled holder reports the post it currently shows.
            view.tag = data
            if (data.is_pinned_to_top) {
                postsItemNormal.visibility = View.GONE
                postsItemPinned.visibility = View.VISIBLE
                // Pinned rows pass true so their image is loaded with rounded corners.
                setPostData(postsItemPinned, data, true, adapterPosition)

                postsItemPinned.findViewById<ImageView>(R.id.postImage).setOnClickListener {
                    onClickItem!!.clickOnPost(view.tag as ANPostData, adapterPosition)
                }
                postsItemPinned.findViewById<View>(R.id.post_info).setOnClickListener {
                    onClickItem!!.clickOnPost(view.tag as ANPostData, adapterPosition)
                }
            } else {
                postsItemNormal.visibility = View.VISIBLE
                postsItemPinned.visibility = View.GONE
                setPostData(postsItemNormal, data, false, adapterPosition)
                postsItemNormal.findViewById<View>(R.id.postImage).setOnClickListener {
                    onClickItem!!.clickOnPost(view.tag as ANPostData, adapterPosition)
                }
                postsItemNormal.findViewById<View>(R.id.post_info).setOnClickListener {
                    onClickItem!!.clickOnPost(view.tag as ANPostData, adapterPosition)
                }
            }


        }
    }

    inner class AddViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val addTitle: TextView = view.findViewById(R.id.addTitle)
        private val addTitleDescription: TextView = view.findViewById(R.id.addTitleDescription)
        private val addImage: ImageView = view.findViewById(R.id.addImage)

        fun populate(advertisementData: ANPostResponse.AdvertisementData) {
            view.tag = advertisementData
            addTitle.text = advertisementData.title
            addTitleDescription.text = advertisementData.description
            addImage.loadImage(advertisementData.mainImage)
            // The whole ad row is the tap target, and the ad is read from the view tag set just
            // above.
            view.setOnClickListener {
                onClickItem!!.clickOnAdd(it.tag as ANPostResponse.AdvertisementData)
            }
        }
    }

    /**
     * position is the adapterPosition at bind time and is captured by the share, comment and read
     * more handlers, unlike populate's handlers, which read it when tapped.
     */
    private fun setPostData(rowView: View, postData: ANPostData, roundCornerImage: Boolean, position: Int) {
        ANUtils.setValueToView(rowView.findViewById<View>(R.id.postTitle), postData.title)
        val postDesc = rowView.findViewById<TextView>(R.id.postDesc)
        // Read more starts hidden on each bind and is shown only when the description, if it is an
        // ANBaseTextView, reports a layout with more than three lines; the change is posted to the
        // row's queue instead of being made inside the layout callback.
        rowView.findViewById<View>(R.id.readMore)?.visibility = View.GONE
        if (postDesc is ANBaseTextView) {
            postDesc.setOnLayoutListener(object : ANBaseTextView.OnLayoutListener {
                override fun onLayout() {
                    if (postDesc.lineCount > 3) {
                        rowView.post {
                            rowView.findViewById<View>(R.id.readMore)?.visibility = View.VISIBLE
                        }
                    }
                }
            })

        }
        ANUtils.setValueToView(rowView.findViewById<View>(R.id.postDesc), postData.description)

        // post_time must be non-null here. When dateStr() returns something other than the raw
        // value, the raw value is parsed and shown in the dd-MMM-yyyy hh:mm a pattern; otherwise
        // dateStr's result is shown as it is.
        val dataStr = postData.post_time!!.dateStr()
        if (postData.post_time != dataStr) {
            ANUtils.setValueToView(rowView.findViewById<View>(R.id.postTime), postData.post_time?.toDate()?.formatTo("dd-MMM-yyyy hh:mm a"))
        } else {
            ANUtils.setValueToView(rowView.findViewById<View>(R.id.postTime), dataStr)
        }
        val postImage = rowView.findViewById<ImageView>(R.id.postImage)
        // The image view is sized on every bind before any image load, using the small padding
        // dimension.
        ANUtils.setImageSize(context, postImage, ANUtils.getDimen(context, R.dimen.padding_small))
        if (roundCornerImage) {
            // With no main_image, no load is started for this bind.
            if (postData.main_image != null) {
                rowView.findViewById<ImageView>(R.id.postImage).loadImage(postData.main_image!!, 10)
            }
        } else {
            if (postData.main_image != null) {
                rowView.findViewById<ImageView>(R.id.postImage).loadImage(postData.main_image!!)
            }
        }


        ANUtils.setValueToView(rowView.findViewById<View>(R.id.likeCount), postData.likeCount.toString())
        ANUtils.setValueToView(rowView.findViewById<View>(R.id.commentCount), postData.comment_count.toString())
        ANUtils.setValueToView(rowView.findViewById<View>(R.id.facebook_share_count), postData.facebookShareCount.toString())
        ANUtils.setValueToView(rowView.findViewById<View>(R.id.twitter_share_count), postData.twitterShareCount.toString())
        // Each flag chooses between a coloured icon and a gray one.
        if (postData.isLiked) {
            rowView.findViewById<ImageView>(R.id.likes).setImageResource(R.drawable.heart_icon)
        } else {
            rowView.findViewById<ImageView>(R.id.likes).setImageResource(R.drawable.heart_gray)
        }
        if (postData.is_fb_shared) {
            rowView.findViewById<ImageView>(R.id.facebook_share).setImageResource(R.drawable.facebook_icon)
        } else {
            rowView.findViewById<ImageView>(R.id.facebook_share).setImageResource(R.drawable.facebook_gray)
        }
        if (postData.is_twitter_shared) {
            rowView.findViewById<ImageView>(R.id.twitter_share).setImageResource(R.drawable.twitter_icon)
        } else {
            rowView.findViewById<ImageView>(R.id.twitter_share).setImageResource(R.drawable.twitter_gray)
        }

        if (postData.is_commented) {
            rowView.findViewById<ImageView>(R.id.comments).setImageResource(R.drawable.comments_icon)
        } else {
            rowView.findViewById<ImageView>(R.id.comments).setImageResource(R.drawable.comments_gray)
        }

        // Share taps do nothing once the post is marked shared; this handler does not change the
        // flag itself.
        rowView.findViewById<View>(R.id.twitter_layout).setOnClickListener {
            if (!postData.is_twitter_shared) {
                onClickItem!!.shareTwitter(postData, position)
            }
        }
        rowView.findViewById<View>(R.id.facebook_layout).setOnClickListener {
            if (!postData.is_fb_shared) {
                onClickItem!!.shareFacebook(postData, position)
            }
        }
        rowView.findViewById<View>(R.id.comments_layout).setOnClickListener {
            onClickItem!!.postComments(postData, position)
        }
        // Example: a post with likeCount 4 shows 5 and the filled heart before postLike is called.
        // Later taps are ignored because isLiked is now true. The change is made on the ANPostData
        // object itself, so a later rebind shows the same state.
        rowView.findViewById<View>(R.id.likes).setOnClickListener {
            if (!postData.isLiked) {
                postData.isLiked = true
                rowView.findViewById<ImageView>(R.id.likes).setImageResource(R.drawable.heart_icon)
                postData.likeCount = postData.likeCount + 1
                ANUtils.setValueToView(rowView.findViewById<View>(R.id.likeCount), postData.likeCount.toString())
                onClickItem!!.postLike(rowView, postData)
            }
        }
        // Unlike the image and info taps, this path sets the description view's tag to true before
        // it reports the click.
        rowView.findViewById<View>(R.id.readMore).setOnClickListener {
            postDesc.tag = true
            onClickItem!!.clickOnPost(postData, position)
        }
        rowView.findViewById<View>(R.id.likeCount).setOnClickListener {
            // Compares the text currently shown, so the likes list opens only when the displayed
            // count is not "0", including a count just raised by the like handler.
            if (it.getValueFromView() != "0") {
                onClickItem!!.postLikesList(postData)
            }
        }
        // Old tag views are removed first so a recycled row does not add to the hashtags it
        // already shows.
        if (postData.hashtags != null) {
            rowView.findViewById<LinearLayout>(R.id.hashTagList)?.removeAllViews()
            rowView.findViewById<HorizontalScrollView>(R.id.horizontalScrollView)?.visibility =
                View.VISIBLE
            for (i in postData.hashtags!!.indices) {
                val vi = (context as Activity).layoutInflater
                // Inflated with no parent, so the layout_ attributes on the item's root are not
                // applied before it is added to hashTagList.
                val  hashTagItem = vi.inflate(R.layout.hash_tag_item, null)
                val tags = postData.hashtags!![i]

                // A hashtag with a null name keeps the inflated view's default text.
                if (tags.name != null) {
                    hashTagItem.findViewById<ANGothamBookTextView>(R.id.hashTagName).text = tags.name
                }

                rowView.findViewById<LinearLayout>(R.id.hashTagList)?.addView(hashTagItem)

            }
        } else {
            // A recycled row must not keep the previous post's hashtags.
            rowView.findViewById<LinearLayout>(R.id.hashTagList)?.removeAllViews()
            rowView.findViewById<HorizontalScrollView>(R.id.horizontalScrollView)?.visibility =
                View.GONE
        }
        // An empty source_url still shows the layout, but tapping it opens nothing.
        if (postData.source_url != null) {
            rowView.findViewById<LinearLayout>(R.id.sourceUrlLayout)?.visibility = View.VISIBLE
            rowView.findViewById<TextView>(R.id.sourceUrlText)?.text = postData.source_url
            rowView.findViewById<LinearLayout>(R.id.sourceUrlLayout)?.setOnClickListener {
                if (postData.source_url != "") {
                    shareLink(postData.source_url ?: "")
                }
            }
        } else {
            rowView.findViewById<LinearLayout>(R.id.sourceUrlLayout)?.visibility = View.GONE
            // Replaces any listener left from the row's previous post, so a tap on the hidden
            // layout does nothing.
            rowView.findViewById<LinearLayout>(R.id.sourceUrlLayout)?.setOnClickListener {

            }
        }
    }

    fun shareLink(shareUrl: String) {
        var httpUrl = shareUrl
        if (!shareUrl.startsWith("http://") && !shareUrl.startsWith("https://")) {
            httpUrl = "http://$httpUrl"
        }
        val webIntent: Intent =
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(httpUrl)
            }
        context.startActivity(webIntent)
    }

    /**
     * New pages add only posts, with no ads spliced in. Example: with 7 rows shown, no filter and
     * 3 posts added, rows 7 to 9 are announced as inserted.
     */
    fun addData(listItems: ArrayList<ANPostData>) {
        val size = filteredArray.size
        allArray.addAll(listItems)
        // With a hashtag filter set, the filter runs again over all posts.
        if (hashTagArray != null) return setHashTagList(hashTagArray)
        filteredArray.addAll(listItems)
        notifyItemRangeInserted(size, listItems.size)
    }

    fun setHashTagList(hashTagIdArray: ArrayList<String>?) {
        hashTagArray = hashTagIdArray
        // A post is kept when any of its hashtag ids is in the list; ads are dropped. A null list
        // matches nothing and leaves the view empty.
        val collection = allArray.filter {
            it is ANPostData && it.hashtags?.any { hashTagArray?.contains(it.id) == true } == true
        }
        // filteredArray becomes a new list while allArray stays complete, so a later call with
        // other ids filters all posts again, not the previous result.
        filteredArray = collection as ArrayList<Any>
        notifyDataSetChanged()
    }
}
