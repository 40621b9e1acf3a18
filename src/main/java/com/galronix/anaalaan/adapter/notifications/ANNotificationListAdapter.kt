/*
 * Shows notification rows in a RecyclerView, with each row's icon or profile image and its tap
 * action chosen by the row's message type. The adapter keeps its own list, which is filled once
 * from the constructor argument and grown later through addData. addData reports only the appended
 * range, so only the new rows are bound. onBindViewHolder reads one item, sets its title and body,
 * then walks a chain of type checks against ANConstants to pick the image and the listener. Taps
 * go to an OnClickItem that must be registered through setOnClickItem before any row with a tap
 * action is touched.
 */
package com.galronix.anaalaan.adapter.notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.models.ANNotificationList
import com.galronix.anaalaan.utils.loadImage

/**
 * notificationListData is read only during init. Its elements are copied into allArray, so later
 * changes to the caller's list are not seen by the adapter.
 */
class ANNotificationListAdapter(
    val context: Context, notificationListData: ArrayList<ANNotificationList>?
) :
    RecyclerView.Adapter<ChatsViewHolder>() {
    /**
     * Receives every row tap. It is null until setOnClickItem runs, and each listener below
     * dereferences it with !!, so registration must happen before a row with an action is tapped.
     */
    private var onClickItem: OnClickItem? = null
    /**
     * Backing list for every count and bind. It only grows, and only through init and addData.
     */
    private val allArray = ArrayList<ANNotificationList>()
    private var isList = false

    init {
        // A null argument leaves the adapter empty, so getItemCount returns 0.
        if (notificationListData != null)
            allArray.addAll(notificationListData)
    }


    /**
     * Replaces any earlier listener. The lambdas read this field when tapped, not when bound, so
     * rows already on screen use the new listener.
     */
    fun setOnClickItem(onClickItem: OnClickItem) {
        this.onClickItem = onClickItem
    }

    /**
     * Tracks allArray directly, so the count rises with each addData call.
     */
    override fun getItemCount() = allArray.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatsViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself.
        val v = LayoutInflater.from(context).inflate(R.layout.notifications_adapter, parent, false)
        return ChatsViewHolder(v)
    }

    override fun onBindViewHolder(holder: ChatsViewHolder, position: Int) {
        // position indexes allArray directly, so it must be below getItemCount.
        val notificationData: ANNotificationList = allArray[position]
        // Title and body are set for every row before the type checks, so even a type that matches
        // no branch still shows its text.
        holder.notificationTitle.text = notificationData.title
        holder.notificationDescription.text = notificationData.body
        val notificationsListIcon = holder.notificationsListIcon
        // message_type_id must be non-null because every comparison uses !!. The branches are
        // checked in order and at most one runs. A type that matches none leaves the holder's
        // visibility, image and listener as its previous bind set them.
        if (notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_GENERAL) {
            notificationsListIcon.visibility = View.VISIBLE
            holder.profileImage.visibility = View.GONE
            // The empty listener replaces any listener left on this recycled holder by a row of
            // another type, so a tap here does nothing instead of opening that row's target.
            holder.notificationLayout.setOnClickListener {}
            setImage(notificationsListIcon, R.drawable.notification_general_unread)

        } else if (notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_POINT) {
            notificationsListIcon.visibility = View.VISIBLE
            holder.profileImage.visibility = View.GONE
            holder.notificationLayout.setOnClickListener {}
            setImage(notificationsListIcon, R.drawable.notification_point_unread)

        } else if (notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_FOLLOW) {
            // Follow rows are the only ones that show the profile image instead of the type icon.
            notificationsListIcon.visibility = View.GONE
            holder.profileImage.visibility = View.VISIBLE
            holder.notificationsListIcon.visibility = View.GONE
            loadImage(holder.profileImage, notificationData.profileImage)
            holder.notificationLayout.setOnClickListener {
                // A tap on a row with no user_id does nothing. Otherwise the id goes to listClick.
                notificationData.user_id?.let { userId ->
                    onClickItem!!.listClick(userId)
                }
            }

        } else if (notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_TIRE_UPGRADE) {
            notificationsListIcon.visibility = View.VISIBLE
            holder.profileImage.visibility = View.GONE
            holder.notificationLayout.setOnClickListener {}
            setImage(notificationsListIcon, R.drawable.notification_tier_unread)

        } else if (notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_TIRE_DOWNGRADE) {
            notificationsListIcon.visibility = View.VISIBLE
            holder.profileImage.visibility = View.GONE
            // Only this downgrade branch calls clickMembershipUpgrade. The upgrade branch above
            // gets an empty listener.
            holder.notificationLayout.setOnClickListener {
                onClickItem!!.clickMembershipUpgrade()
            }
            setImage(notificationsListIcon, R.drawable.notification_tier_unread)

        } else if (notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_NEW_POST) {
            notificationsListIcon.visibility = View.VISIBLE
            holder.profileImage.visibility = View.GONE
            holder.notificationLayout.setOnClickListener {

                // Post rows need both additionalInfo and its primaryId, and if either is null the
                // tap is ignored. The same lookup feeds clickPostDetails for the comment like,
                // reply and reply like rows below.
                notificationData.additionalInfo?.let { additionalInfo ->
                    additionalInfo.primaryId?.let {
                        onClickItem!!.clickPostDetails(
                            it
                        )
                    }
                }
            }
            setImage(notificationsListIcon, R.drawable.notification_general_unread)

        } else if (notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_POST_COMMENT_LIKE) {
            notificationsListIcon.visibility = View.VISIBLE
            holder.profileImage.visibility = View.GONE
            holder.notificationLayout.setOnClickListener {
                notificationData.additionalInfo?.let { additionalInfo ->
                    additionalInfo.primaryId?.let {
                        onClickItem!!.clickPostDetails(
                            it
                        )
                    }
                }
            }
            setImage(notificationsListIcon, R.drawable.notification_like_unread)

        } else if (notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_POST_COMMENT_REPLY) {
            notificationsListIcon.visibility = View.VISIBLE
            holder.profileImage.visibility = View.GONE
            holder.notificationLayout.setOnClickListener {
                notificationData.additionalInfo?.let { additionalInfo ->
                    additionalInfo.primaryId?.let {
                        onClickItem!!.clickPostDetails(
                            it
                        )
                    }
                }
            }
            setImage(notificationsListIcon, R.drawable.notification_comment_unread)

        } else if (notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_POST_COMMENT_REPLY_LIKE) {
            notificationsListIcon.visibility = View.VISIBLE
            holder.profileImage.visibility = View.GONE
            holder.notificationLayout.setOnClickListener {
                notificationData.additionalInfo?.let { additionalInfo ->
                    additionalInfo.primaryId?.let {
                        onClickItem!!.clickPostDetails(
                            it
                        )
                    }
                }
            }
            setImage(notificationsListIcon, R.drawable.notification_like_unread)

        } else if (notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_NEW_DISCUSSION) {
            notificationsListIcon.visibility = View.VISIBLE
            holder.profileImage.visibility = View.GONE
            holder.notificationLayout.setOnClickListener {
                notificationData.additionalInfo?.let { additionalInfo ->
                    additionalInfo.primaryId?.let {
                        // Discussion rows use the same primaryId lookup as the post rows but route
                        // to clickDiscussionDetails.
                        onClickItem!!.clickDiscussionDetails(
                            it
                        )
                    }
                }
            }
            setImage(notificationsListIcon, R.drawable.notification_general_unread)

        } else if (notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_DISCUSSION_COMMENT_LIKE) {
            notificationsListIcon.visibility = View.VISIBLE
            holder.profileImage.visibility = View.GONE
            holder.notificationLayout.setOnClickListener {
                notificationData.additionalInfo?.let { additionalInfo ->
                    additionalInfo.primaryId?.let {
                        onClickItem!!.clickDiscussionDetails(
                            it
                        )
                    }
                }
            }
            setImage(notificationsListIcon, R.drawable.notification_like_unread)

        } else if (notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_DISCUSSION_COMMENT_REPLY) {
            notificationsListIcon.visibility = View.VISIBLE
            holder.profileImage.visibility = View.GONE
            holder.notificationLayout.setOnClickListener {
                notificationData.additionalInfo?.let { additionalInfo ->
                    additionalInfo.primaryId?.let {
                        onClickItem!!.clickDiscussionDetails(
                            it
                        )
                    }
                }
            }
            setImage(notificationsListIcon, R.drawable.notification_comment_unread)

        } else if (notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_DISCUSSION_COMMENT_REPLY_LIKE) {
            notificationsListIcon.visibility = View.VISIBLE
            holder.profileImage.visibility = View.GONE
            holder.notificationLayout.setOnClickListener {
                notificationData.additionalInfo?.let { additionalInfo ->
                    additionalInfo.primaryId?.let {
                        onClickItem!!.clickDiscussionDetails(
                            it
                        )
                    }
                }
            }
            setImage(notificationsListIcon, R.drawable.notification_like_unread)

        } else if (notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_NEW_REWARD
            || notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_REWARD_PURCHASE
            || notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_REWARD_GIFTED
            || notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_REWARD_CLAIMED
        ) {
            // Four reward types share this branch, so they all get the gift icon and the same
            // clickRewardsDetails call.
            notificationsListIcon.visibility = View.VISIBLE
            holder.profileImage.visibility = View.GONE
            holder.notificationLayout.setOnClickListener {
                notificationData.additionalInfo?.let { additionalInfo ->
                    // This row's own userRewardId is passed, or "" when it has none.
                    additionalInfo.primaryId?.let {
                        onClickItem!!.clickRewardsDetails(
                            it, additionalInfo.userRewardId ?: ""
                        )
                    }
                }
            }
            setImage(notificationsListIcon, R.drawable.notification_gift_unread)

        } else if (notificationData.message_type_id!! == ANConstants.NOTIFICATION_TYPE_REWARD_TICKET_PURCHASE) {
            // Ticket purchase rows differ from the reward rows above only in their ticket icon.
            notificationsListIcon.visibility = View.VISIBLE
            holder.profileImage.visibility = View.GONE
            holder.notificationLayout.setOnClickListener {
                notificationData.additionalInfo?.let { additionalInfo ->
                    additionalInfo.primaryId?.let {
                        onClickItem!!.clickRewardsDetails(
                            it, additionalInfo.userRewardId ?: ""
                        )
                    }
                }
            }
            setImage(notificationsListIcon, R.drawable.notification_ticket_unread)
        }
    }


    /**
     * Sets a drawable resource id on the row icon. Every branch that shows the icon rather than
     * the profile image calls it.
     */
    private fun setImage(listIcon: ImageView, image: Int) {
        listIcon.setImageResource(image)

    }

    /**
     * New items are appended after the current ones. A null list appends nothing, but the notify
     * call still runs. For example, with 10 items and 5 added, rows 10 to 14 are inserted.
     */
    fun addData(listItems: ArrayList<ANNotificationList>?) {
        // The size is taken before addAll, so it becomes the first inserted position, and the new
        // size minus it gives the count.
        val size: Int = allArray.size
        if (listItems != null) {
            allArray.addAll(listItems)
        }
        notifyItemRangeInserted(size, allArray.size - size)
    }

    fun isList(isList: Boolean) {
        this.isList = isList
    }


}
