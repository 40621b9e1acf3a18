/*
 * Callbacks a notifications list fires when a row is tapped, each carrying the ids its destination
 * needs.
 */
package com.galronix.anaalaan.adapter.notifications

interface OnClickItem {

    fun listClick(userId: String)

    fun clickDiscussionDetails(discussionId: String)

    fun clickPostDetails(postId: String)

    fun clickRewardsDetails(rewardId: String, userRewardId: String)

    fun clickMembershipUpgrade()
}
