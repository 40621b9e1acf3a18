/*
 * Shows reward entries as cards in a RecyclerView and passes taps on a card to an optional
 * listener. The adapter keeps the list it was given: setPostData appends to it and clearData
 * empties it. onBindViewHolder looks up the item at the holder's adapter position and hands it,
 * with the current listener, to the view holder. On every bind the holder picks one of three tier
 * layouts, fills the text, date, points, rating, image and hashtag views, and sets the click
 * handlers again, because recycled cards still hold the previous item's state. The listener
 * methods have empty default bodies, so an implementer overrides only the ones it needs.
 */
package com.galronix.anaalaan.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.models.HashTags
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.navigate
import com.galronix.anaalaan.utils.formatDateFromDateString
import com.galronix.anaalaan.utils.formatTo
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.utils.toDate
import com.galronix.anaalaan.views.ANBaseTextView
import com.galronix.anaalaan.views.ANGothamBookTextView
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView

/**
 * The list reference is stored as given, so appends and clears here also change the caller's list.
 */
class ANRewardsAdapter(
    val context: Context,
    private val rewardsData: MutableList<ANRewardsData>
) : RecyclerView.Adapter<ANRewardsAdapter.ANMyRewardsViewHolder>() {


    /**
     * This stays null until setClickListener runs, and every handler calls it with a safe call, so
     * taps before then do nothing.
     */
    private var onClickItem: OnItemClickListener? = null
    private var isList = false

    override fun getItemCount(): Int {
        return rewardsData.size
    }
    /**
     * Each bind captures the listener value at that moment, so rows that are already bound keep
     * the old listener until they are bound again.
     */
    fun setClickListener(listener: OnItemClickListener) {
        this.onClickItem = listener
    }

    /**
     * attachToRoot is false because RecyclerView adds the inflated row to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ANMyRewardsViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.rewards_adapter, parent, false)
        return ANMyRewardsViewHolder(view)
    }


    /**
     * The holder's adapterPosition is used as the index, not the position argument, for both the
     * lookup and the value passed to bindView.
     */
    override fun onBindViewHolder(holder: ANMyRewardsViewHolder, position: Int) {
        rewardsData[holder.adapterPosition]
            .run {
                holder.bindView(context, this, holder.adapterPosition, onClickItem)
            }
    }

    fun isList(isList: Boolean) {
        this.isList = isList
    }

    /**
     * Adds the new items after the existing ones and redraws every row, so replacing the content
     * takes clearData first.
     */
    fun setPostData(data: ArrayList<ANRewardsData>) {
        rewardsData.addAll(data)
        notifyDataSetChanged()

    }

    /**
     * Holds one reward card and rebuilds all of its views from the data on each bind.
     */
    class ANMyRewardsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(
            context: Context,
            data: ANRewardsData,
            position: Int,
            onClickItem: OnItemClickListener?
        ) {
            // Tier setup runs first: it hides getItNow, upgrade and onlyForTierThree and then
            // shows one of them, so no button carries over from a recycled item.
            setTierView(context, data)
            itemView.findViewById<ANHelveticaNeueTextView>(R.id.getItNow).setOnClickListener {
                onClickItem?.onClickGetItem(data)
            }
            // The date-and-time block is visible only when rewardTypeId equals 3, and any other
            // value hides it.
            if (data.rewardTypeId == 3) {
                itemView.findViewById<LinearLayout>(R.id.dateAndTimeContainer).visibility =
                    View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(R.id.dateAndTimeContainer).visibility =
                    View.GONE
            }
            // The listener runs after the description has been laid out, when lineCount is valid,
            // and the visibility change is posted so it does not modify views in the middle of
            // that layout pass.
            if (itemView.findViewById<ANHelveticaNeueTextView>(R.id.description) is ANBaseTextView) {
                itemView.findViewById<ANHelveticaNeueTextView>(R.id.description)?.setOnLayoutListener(object :
                    ANBaseTextView.OnLayoutListener {
                    override fun onLayout() {
                        itemView.findViewById<ANHelveticaNeueTextView>(R.id.description)?.run {
                            // Show "read more" only when the description exceeds three lines
                            if (lineCount > 3) {
                                itemView.post {
                                    itemView.findViewById<View>(R.id.read_more)?.visibility =
                                        View.VISIBLE
                                }
                            } else {
                                itemView.post {
                                    itemView.findViewById<View>(R.id.read_more)?.visibility =
                                        View.GONE
                                }
                            }
                        }
                    }

                })
            }

            // read_more forwards its tap to getItNow through performClick, which ends up in
            // onClickGetItem with the same data.
            itemView.findViewById<ANHelveticaNeueBoldTextView>(R.id.read_more)?.setOnClickListener {
                itemView.findViewById<ANHelveticaNeueTextView>(R.id.getItNow)?.performClick()
            }
            ANUtils.setValueToView(
                view = itemView.findViewById(R.id.info_text_title),
                text = data.name
            )
            ANUtils.setValueToView(
                view = itemView.findViewById(R.id.description),
                text = data.description
            )
            ANUtils.setValueToView(
                view = itemView.findViewById(R.id.location),
                text = data.areaDisplayName
            )
            // endDate is turned into a string, parsed by toDate and reformatted with "yyyy MMM
            // dd", which gives a four-digit year, a short month name and a two-digit day.
            ANUtils.setValueToView(
                view = itemView.findViewById(R.id.expire_date),
                text = (data.endDate.toString()).toDate()
                    .formatTo("yyyy MMM dd")
            )

            ANUtils.setValueToView(
                view = itemView.findViewById(R.id.date),
                text = (data.endDate.toString()).toDate()
                    .formatTo("EEE dd/MM/yyyy")
            )
            // The clock time is taken from endDate using the pattern "yyyy-MM-dd HH:mm:ss" and
            // written as "h:mm a", so 14:05:00 is shown as 2:05 PM.
            ANUtils.setValueToView(
                view = itemView.findViewById(R.id.time),
                text = formatDateFromDateString(
                    "yyyy-MM-dd HH:mm:ss",
                    "h:mm a",
                    data.endDate.toString()
                )
            )
            // When requiredPoints is null the safe call passes null text.
            ANUtils.setValueToView(
                view = itemView.findViewById(R.id.required_point_count),
                text = data.requiredPoints?.toString()
            )

            // When requiredPoints is null, zero or negative, it falls to else, and (null ?: 0) >
            // 10 is false, so the label text is cleared on this bind.
            when (data.requiredPoints) {
                // Worked cases: 1 gives label_one, 2 gives label_two, 7 matches 3..10 and gives
                // label_ten, and 25 falls through to else.
                1 -> {
                    itemView.findViewById<ANHelveticaNeueTextView>(R.id.required_points_label).text =
                        context.resources.getString(R.string.required_points_label_one)
                }
                2 -> {
                    itemView.findViewById<ANHelveticaNeueTextView>(R.id.required_points_label).text =
                        context.resources.getString(R.string.required_points_label_two)
                }
                in 3..10 -> {
                    itemView.findViewById<ANHelveticaNeueTextView>(R.id.required_points_label).text =
                        context.resources.getString(R.string.required_points_label_ten)
                }
                else -> {
                    // This branch is reached only by values outside 1..10, so this check is true
                    // only for values above 10, which also use label_one.
                    if ((data.requiredPoints ?: 0) > 10) {
                        itemView.findViewById<ANHelveticaNeueTextView>(R.id.required_points_label).text =
                            context.resources.getString(R.string.required_points_label_one)
                    } else {
                        itemView.findViewById<ANHelveticaNeueTextView>(R.id.required_points_label).text = ""
                    }
                }

            }

            // A missing rating shows zero stars.
            itemView.findViewById<AppCompatRatingBar>(R.id.rating_bar).rating =
                data.rating?.toFloat() ?: 0f
            // Each "#" in the reviews_count string is replaced by totalRating, or by "0" when it
            // is null, so a template like "# reviews" with a total of 12 reads "12 reviews".
            itemView.findViewById<ANHelveticaNeueTextView>(R.id.reviews_count)?.apply {
                text =
                    itemView.context.getString(R.string.reviews_count).replace(
                        "#",
                        data.totalRating?.toString() ?: "0", true
                    )
            }

            with(itemView.findViewById<FrameLayout>(R.id.cover_image_layout)) {
                ANUtils.setImageSize(
                    context,
                    this@with,
                    ANUtils.getDimen(context, R.dimen.padding_small)
                )
            }

            // When coverImage is null, the placeholder drawable is set so the card does not keep
            // the previous item's picture.
            data.coverImage?.let {
                itemView.findViewById<PorterShapeImageView>(R.id.cover_image)
                    .loadImage(it)
            } ?: run {
                itemView.findViewById<PorterShapeImageView>(R.id.cover_image)
                    .setImageResource(R.drawable.place_holder_image)
            }
            itemView.findViewById<ANHelveticaNeueTextView>(R.id.getItNow)?.setOnClickListener {
                onClickItem?.onClickGetItem(data)
            }
            // A tap anywhere on the card also calls onClickGetItem.
            itemView.setOnClickListener { onClickItem?.onClickGetItem(data) }
            itemView.findViewById<ANHelveticaNeueBoldTextView>(R.id.upgrade)?.setOnClickListener {
                onClickItem?.onUpgrade(data)
            }
            // Latitude and longitude are converted to Double and become null when either value is
            // missing.
            itemView.findViewById<ANHelveticaNeueTextView>(R.id.location).setOnClickListener {
                navigate(
                    itemView.context,
                    data.latitude?.toDouble(),
                    data.longitude?.toDouble()
                )
            }



            val tags: ArrayList<HashTags>? = data.hashtags

            // A null hashtag list hides the scroller, while an empty list leaves it visible with
            // no tag views.
            if (tags != null) {

                val linearLayout = itemView.findViewById<LinearLayout>(R.id.hashTags_page)

                // Tag views from the earlier bind are removed first, because the container is
                // reused from item to item.
                linearLayout?.removeAllViews()

                val scrollView = itemView.findViewById<HorizontalScrollView>(R.id.scroll_view_tags)
                scrollView?.visibility = View.VISIBLE

                for (i in tags.indices) {


                    // The context must be an Activity, or this cast throws ClassCastException, and
                    // each tag gets a new view inflated without a parent.
                    val view = (context as Activity).layoutInflater.inflate(R.layout.hash_tag_item, null)

                    val str = tags[i].name
                    // A tag with a null name is still added and shows whatever text the layout
                    // defines by default.
                    if (str != null) {
                        val hashtag_text_view =
                            view.findViewById<ANGothamBookTextView>(R.id.hashTagName)
                        hashtag_text_view.text = str
                    }
                    val linearLayout = itemView.findViewById<LinearLayout>(R.id.hashTags_page)

                    linearLayout?.addView(view)


                }
            } else {

                val scrollView = itemView.findViewById<HorizontalScrollView>(R.id.scroll_view_tags)
                scrollView?.visibility = View.GONE
            }


        }

        /**
         * Example: a user with tier 2 and rewardTier "2,3" gets getItNow. A user with tier 1 and
         * rewardTier "2" gets upgrade. A user with tier 1 and rewardTier "3" gets
         * onlyForTierThree. The infix or and and operators evaluate both sides, and contains does
         * a substring check.
         */
        private fun setTierView(context: Context, data: ANRewardsData) {
            itemView.findViewById<ANHelveticaNeueTextView>(R.id.getItNow).visibility = View.GONE
            itemView.findViewById<ANHelveticaNeueBoldTextView>(R.id.upgrade).visibility = View.GONE
            itemView.findViewById<ANHelveticaNeueBoldTextView>(R.id.onlyForTierThree).visibility =
                View.GONE
            // The tier is compared as text, so a null tier becomes the string "null".
            val tier=ANPreference.getTier(context).toString()
            // Any rewardTier that contains "1" always matches the first branch, whatever the
            // user's tier is.
            when {
                (ANPreference.isHigherTier(context)==true) or
                        (data.rewardTier?.contains(tier) == true) or
                        (data.rewardTier?.contains("1") == true)
                -> {
                    setGetItNowView(context)
                }
                (tier=="1") and (data.rewardTier?.contains("2") ==true )-> setUpgradeView(context)
                else -> {
                    setHigherTierView(context)
                }
            }
        }

        /**
         * Shows no ribbon, no padding and a white background, then shows the getItNow button.
         */
        private fun setGetItNowView(context: Context) {
            itemView.findViewById<ImageView>(R.id.tier_ribbon).visibility = View.GONE
            itemView.findViewById<CardView>(R.id.card_view).setContentPadding(0, 0, 0, 0)
            itemView.findViewById<CardView>(R.id.card_view)
                .setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
            itemView.findViewById<ANHelveticaNeueTextView>(R.id.getItNow).visibility = View.VISIBLE
        }

        /**
         * Shows the tier-two ribbon on a theme-coloured card with small padding, then shows the
         * upgrade button.
         */
        private fun setUpgradeView(context: Context) {
            itemView.findViewById<ImageView>(R.id.tier_ribbon).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.tier_ribbon)
                .setImageResource(R.drawable.reward_tier_two)
            val dimen = ANUtils.getDimen(context, R.dimen.padding_minor_small)
            itemView.findViewById<CardView>(R.id.card_view)
                .setContentPadding(dimen, dimen, dimen, dimen)
            itemView.findViewById<CardView>(R.id.card_view)
                .setCardBackgroundColor(ContextCompat.getColor(context, R.color.theme_color))
            itemView.findViewById<ANHelveticaNeueBoldTextView>(R.id.upgrade).visibility =
                View.VISIBLE
        }

        /**
         * Shows the tier-three ribbon on a yellow card with small padding, then shows the
         * onlyForTierThree label.
         */
        private fun setHigherTierView(context: Context) {
            itemView.findViewById<ImageView>(R.id.tier_ribbon).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.tier_ribbon)
                .setImageResource(R.drawable.reward_tier_tree)
            val dimen = ANUtils.getDimen(context, R.dimen.padding_minor_small)
            itemView.findViewById<CardView>(R.id.card_view)
                .setContentPadding(dimen, dimen, dimen, dimen)
            itemView.findViewById<CardView>(R.id.card_view)
                .setCardBackgroundColor(ContextCompat.getColor(context, R.color.yellow_bg))
            itemView.findViewById<ANHelveticaNeueBoldTextView>(R.id.onlyForTierThree).visibility =
                View.VISIBLE
        }
    }

    /**
     * Empties the same list the adapter was built with, and the next setPostData call appends to
     * it and redraws.
     */
    fun clearData() {
        this.rewardsData.clear()
    }

    /**
     * Every method has an empty default body, so an implementation can skip the callbacks it does
     * not use.
     */
    interface OnItemClickListener {
        fun onClickGetItem(data: ANRewardsData) {

        }

        fun onPressGEtItNow(data: ANRewardsData) {

        }

        fun onUpgrade(data: ANRewardsData) {

        }
    }
}
