package com.galronix.anaalaan.app

/**
 * Intent and bundle keys, broadcast actions, request codes and server type ids. The flags at the
 * end are one-shot signals between screens: set by one, read and cleared by another.
 */
object ANConstants {
    const val FRAGMENT_NAME = "FRAGMENT_NAME"
    const val IS_NOTIFICATION = "IS_NOTIFICATION"
    const val IS_CHAT_NOTIFICATION = "IS_CHAT_NOTIFICATION"
    /** Also the FCM data keys of a chat message. */
    const val CHAT_CAMP_CHANNEL_ID = "channelId"
    const val CHAT_CAMP_CHANNEL_TYPE = "channelType"
    const val CHAT_CAMP_PARTICIPANT_STATE = "participantState"
    const val PRODUCT_ID = "PRODUCT_ID"
    const val COMMENT_DATA = "COMMENT_DATA"
    const val COMMENT_ID = "COMMENT_ID"
    const val DISCUSSION_DATA = "DISCUSSION_DATA"
    const val DISCUSSION_ID = "DISCUSSION_ID"
    const val POST_ID = "POST_ID"
    const val IS_FROM_DISCUSSION = "IS_FROM_DISCUSSION"
    const val REWARD_ID = "REWARD_ID"
    const val USER_REWARD_ID = "USER_REWARD_ID"
    const val REWARDS_VALID_PAGE = "REWARDS_VALID_PAGE"
    const val REWARDS_USED_PAGE = "REWARDS_USED_PAGE"
    const val REWARDS_NEW_PAGE = "REWARDS_NEW_PAGE"
    const val REWARD_DETAILS_DATA = "REWARD_DETAILS_DATA"
    const val TICKET_DATA = "TICKET_DATA"
    const val REWARD_DETAILS_REVIEW_LIST_DATA = "REWARD_DETAILS_REVIEW_LIST_DATA"
    const val REWARD_DETAILS_MY_REVIEW_DATA = "REWARD_DETAILS_MY_REVIEW_DATA"
    const val REWARD_DETAILS_REVIEW_POINTS_DATA = "REWARD_DETAILS_REVIEW_POINTS_DATA"
    const val IS_USED_RATING = "IS_USED_RATING"
    const val USER_ID = "USER_ID"
    const val IS_FOLLOW = "IS_FOLLOW"
    const val IS_LIKE = "IS_LIKE"
    /** Bundle key whose value is the broadcast action a users' profile sends on follow changes. */
    const val BROADCAST_DATA = "BROADCAST_DATA"

    const val BROADCAST_NOTIFICATION_UPDATE = "com.galronix.anaalaan.NOTIFICATION_UPDATE"
    const val BROADCAST_MOBILE_VERIFIED = "com.galronix.anaalaan.MOBILE_VERIFIED"
    const val BROADCAST_USER_LIST_INTENT = "com.galronix.anaalaan.USER_LIST"
    const val BROADCAST_FOLLOWER_USER_INTENT = "com.galronix.anaalaan.FOLLOWER_USER"
    const val BROADCAST_FOLLOWING_USER_INTENT = "com.galronix.anaalaan.FOLLOWING_USER"
    const val BROADCAST_ADD_COMMENT = "com.galronix.anaalaan.ADD_COMMENT"
    const val BROADCAST_ADD_SUB_COMMENT = "com.galronix.anaalaan.ADD_SUB_COMMENT"
    const val BROADCAST_LIKE_COMMENT = "com.galronix.anaalaan.LIKE_COMMENT"
    const val BROADCAST_REMOVE_COMMENT = "com.galronix.anaalaan.REMOVE_COMMENT"
    const val BROADCAST_REMOVE_COMMENT_FROM_SUB = "com.galronix.anaalaan.REMOVE_COMMENT_FROM_SUB"
    const val BROADCAST_REMOVE_SUB_COMMENT = "com.galronix.anaalaan.REMOVE_SUB_COMMENT"
    const val BROADCAST_DISCUSSION_UPDATE = "com.galronix.anaalaan.DISCUSSION_UPDATE"
    const val BROADCAST_REMOVE_DISCUSSION_COMMENT = "com.galronix.anaalaan.REMOVE_DISCUSSION_COMMENT"
    const val BROADCAST_REMOVE_DISCUSSION_COMMENT_FROM_SUB = "com.galronix.anaalaan.REMOVE_DISCUSSION_COMMENT_FROM_SUB"
    const val BROADCAST_REMOVE_DISCUSSION_SUB_COMMENT = "com.galronix.anaalaan.REMOVE_DISCUSSION_SUB_COMMENT"
    const val BROADCAST_REFRESH_POINT = "com.galronix.anaalaan.REFRESH_POINT"

    /** Pages opened in the in-app browser; tests point them at the local stand-in. */
    var PRIVACY_URL = "https://service.example/privacy-policy"
    var TERMS_URL = "https://service.example/terms-and-conditions"

    /** The app's Instagram OAuth client; the sign-in server is reached through InstagramApp. */
    var INSTAGRAM_CLIENT_ID = "anaalaan-instagram-client"
    var INSTAGRAM_CLIENT_SECRET = "anaalaan-instagram-secret"
    var INSTAGRAM_CALLBACK_URL = "https://service.example/instagram-callback"

    /** Cancel-button styles of ANDialog. */
    const val COLOR_GREY = "grey"
    const val COLOR_WHITE = "white"

    const val CHAT_REQUEST_CODE = 101
    const val ACTION_PURCHASE_REQUEST = 102
    /** FRAGMENT_ID of ANContainerActivity's ticket page. */
    const val TICKET_FRAGMENT = 30

    /** collect_method_id of a ticket reward. */
    const val TICKET_COLLECT_METHOD_EMAIL = 1
    const val TICKET_COLLECT_METHOD_STORE = 2

    /** coupon_display_method_id of a reward. */
    const val PROMOCODE_TYPE_TEXT = 1
    const val PROMOCODE_TYPE_QR = 2
    const val PROMOCODE_TYPE_BARCODE = 3

    /** message_type_id of a notification; the last two are also reward statuses. */
    const val NOTIFICATION_TYPE_GENERAL = 1
    const val NOTIFICATION_TYPE_POINT = 2
    const val NOTIFICATION_TYPE_FOLLOW = 3
    const val NOTIFICATION_TYPE_NEW_POST = 4
    const val NOTIFICATION_TYPE_NEW_DISCUSSION = 5
    const val NOTIFICATION_TYPE_NEW_REWARD = 6
    const val NOTIFICATION_TYPE_POST_COMMENT_LIKE = 7
    const val NOTIFICATION_TYPE_POST_COMMENT_REPLY = 8
    const val NOTIFICATION_TYPE_POST_COMMENT_REPLY_LIKE = 9
    const val NOTIFICATION_TYPE_DISCUSSION_COMMENT_LIKE = 10
    const val NOTIFICATION_TYPE_DISCUSSION_COMMENT_REPLY = 11
    const val NOTIFICATION_TYPE_DISCUSSION_COMMENT_REPLY_LIKE = 12
    const val NOTIFICATION_TYPE_REWARD_PURCHASE = 13
    const val NOTIFICATION_TYPE_REWARD_TICKET_PURCHASE = 14
    const val NOTIFICATION_TYPE_REWARD_GIFTED = 15
    const val NOTIFICATION_TYPE_REWARD_CLAIMED = 16
    const val NOTIFICATION_TYPE_REWARD_DETAILS_VALID = 17
    const val NOTIFICATION_TYPE_REWARD_DETAILS_USED_EXPIRED = 18
    const val NOTIFICATION_TYPE_TIRE_UPGRADE = 19
    const val NOTIFICATION_TYPE_TIRE_DOWNGRADE = 20

    var IS_PROFILE_EDITED = false
    var IS_REWARDS_PAGE_REFRESH = false
    var IS_ADVERTISEMENT_VIEWED = false
    var IS_TICKET_PURCHASED = false
    var IS_CLAIM_RATE_UPDATED = false
    var REWARD_RATE_UPDATED = false
    var CHAT_PAGE_ENTERED = false
    var IS_TIER_UPGRADED = false
    var REFRESH_MY_REWARD_VALID = false
}
