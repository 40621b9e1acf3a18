/*
 * Names the screens, tap events, event parameter keys and user property keys that analytics code
 * reports, as compile-time string constants in one object.
 */
package com.galronix.anaalaan.analytics

object ANFireBaseAnalyticsConstants {
    //Screen
    const val SCREEN_HOME_FEEDS = "feeds"
    /**
     * The list and grid layouts of discussions are logged under separate screen names.
     */
    const val SCREEN_HOME_DISCUSSION_LIST = "discussions_list"
    const val SCREEN_HOME_DISCUSSION_GRID = "discussions_grid"
    const val SCREEN_HOME_DISCUSSION_DETAILS = "discussion_details"
    const val SCREEN_HOME_REWARDS = "rewards"
    const val SCREEN_HOME_REWARD_DETAILS = "reward_detail"
    const val SCREEN_HOME_LEADERBOARD = "leader_board"
    const val SCREEN_CHAT = "chats"
    const val SCREEN_PROFILE = "profile"
    const val SCREEN_HOME_FEEDS_DETAILS_INFO = "feed_detail_info"
    const val SCREEN_HOME_FEEDS_DETAILS_MESSAGES = "feed_detail_messages"
    const val SCREEN_HOME_FEEDS_DETAILS_FACEBOOK = "feed_detail_facebook"
    const val SCREEN_HOME_FEEDS_DETAILS_TWITTER = "feed_detail_twitter"
    const val SCREEN_SEARCH = "search"
    const val SCREEN_NOTIFICATIONS = "notifications"

    //Events
    const val EVENT_FEEDS_CLICK = "tap_feed_regular"
    const val EVENT_FEEDS_ADVERTISEMENT_CLICK = "tap_feed_ad"
    const val EVENT_REWARDS_CLICK = "tap_reward"
    /**
     * These two are parameter keys, not event names; a feed name or reward name is passed under
     * them.
     */
    const val EVENT_PARAMETER_FEED_NAME = "feed_name"
    const val EVENT_PARAMETER_REWARD_NAME = "reward_name"
    //User Properties
    const val USER_PROPERTY_GENDER = "gender"
    const val USER_PROPERTY_NATIONALITY = "nationality"
}
