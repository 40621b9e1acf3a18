/*
 * Holds the server locations and endpoint names the networking code refers to: three base
 * addresses kept as mutable vars, dozens of endpoint path segments and four numeric result codes,
 * all as members of one companion object. The path segments carry no slashes, while API begins and
 * ends with one, so they read as pieces meant to follow a base address. Only the var members can
 * change at runtime; the const values are inlined at each use site when compiled.
 */
package com.galronix.anaalaan.api

interface ANApiConstants {


    /**
     * Members of an interface's companion object are reached as ANApiConstants.NAME without
     * implementing the interface. There is one shared instance, so a change to any var here is
     * seen by every reader.
     */
    companion object {
        /********* ******************URL FOR API************************ */

        var API = "/api/"

        var API_URL: String = "https://service.example"

        /**
         * Full addresses, unlike the bare segments below, and mutable like API_URL; neither holds
         * the API prefix.
         */
        var SHARE_URL: String = "https://service.example/app-share"

        var REWARD_PURCHASE_CALLBACK: String = "https://service.example/reward-purchase-callback"

        /********* ******************USER************************ */
        const val SEND_VERIFICATION_LINK: String = "send-email-verification-link" //This api for mail verification

        const val USER_MOBILE_LOGIN: String = "login"

        /********* ******************SERVER CODE KEY************************ */

        const val SUCCESS_CODE: Int = 10000

        const val FAILURE_CODE: Int = 20000

        const val SESSION_OUT_CODE: Int = 30000

        const val CHANGE_RESPONSE_CODE: Int = 40000

        /**
         * From here on the values are endpoint segments again, each a literal string whose
         * hyphens, case and spelling are all part of the value.
         */
        const val VERSION_CHECK: String = "version"

        const val REGISTER_USER: String = "registrations"

        /**
         * Distinct from USER_MOBILE_LOGIN above, whose segment is plain login.
         */
        const val USER_LOGIN: String = "login-with-social"

        const val USER_MOBILE_SIGN_UP: String = "signup-with-mobile"

        /**
         * Separate from LEADERBOARD_REPORT further down; the two segments differ only by the
         * employer- prefix.
         */
        const val EMPLOYEE_LEADERBOARD_REPORT: String = "employer-leaderboard-report"

        const val USER_MOBILE_VALIDATE_GUEST_OTP: String = "validate-guest-otp"

        const val CONNECT_SOCIAL_MEDIA: String = "connect-with-social"

        const val GET_PROFILE: String = "user-profile"

        const val GET_USER_PROFILE: String = "user-details"

        const val USER_NAME_CHECK: String = "username-check"

        const val UPDATE_PROFILE_IMAGE: String = "user-image-upload"


        const val PRIVACY_AND_NOTIFICATIONS: String = "privacy-notification-settings"

        const val GET_NOTIFICATION: String = "notifications"

        const val NOTIFICATION_COUNT: String = "notification-count"

        const val GET_POST: String = "posts"

        const val GET_FACEBOOK_POST: String = "get-facebook-posts"

        const val GET_TWITTER_POST: String = "get-twitter-posts"

        const val GET_POST_COMMENTS: String = "get-comments"

        const val GET_SUB_COMMENTS: String = "get-sub-comments"

        const val GET_DISCUSSION_SUB_COMMENT: String = "discussion-get-sub-comments"

        const val ADD_POST_COMMENTS: String = "post-comments"

        const val ADD_SUB_COMMENTS: String = "sub-comments"

        const val CHAT_FIRST_MESSAGE: String = "chat-first-message"

        const val ADD_DISCUSSION_COMMENT: String = "discussion-comments"

        const val ADD_DISCUSSION_SUB_COMMENT: String = "discussion-sub-comment-store"

        const val DISCUSSION_COMMENT_DELETE: String = "discussion-comment-delete"

        const val DISCUSSION_REPLY_DELETE: String = "discussion-reply-delete"

        const val DISCUSSION_COMMENT_LIKE: String = "discussion-comment-likes"

        const val LIKE_DISCUSSION_SUB_COMMENT: String = "discussion-like-sub-comments"

        const val LIKE_SUB_COMMENT: String = "like-sub-comment"

        const val GET_POST_LIKE_USER_LIST: String = "post-like-users"

        const val GET_COMMENT_LIKE_USER_LIST: String = "comment-like-user-lists"


        const val GET_DISCUSSIONS_COMMENT_LIKE_USER_LIST: String = "discussion-comment-like-users"

        const val GET_DISCUSSION_LIST: String = "discussions"

        const val GET_DISCUSSION_COMMENT: String = "get-discussion-comments"

        const val GET_DISCUSSION_LIKE_USER_LIST: String = "discussion-like-users"

        const val GET_DISCUSSION_LIKE: String = "discussion-likes"


        const val REPORT_USER: String = "user-report"

        const val BLOCK_USER: String = "user-block"


        const val UN_BLOCK_USER: String = "user-unblocked"


        const val GET_BLOCKED_USER_LIST: String = "blocked-user-lists"

        const val FOLLOW_USER: String = "user-following-create"

        const val UN_FOLLOW_USER: String = "user-unfollowing"

        const val GET_FOLLOWER_LIST: String = "follower-lists"

        const val GET_FOLLOWING_LIST: String = "following-lists"

        const val GET_USER_LIST: String = "user-lists"

        const val SEARCH_USER: String = "search-user"

        const val POST_LIKE: String = "post-likes"

        const val POST_REPLY_DELETE: String = "post-reply-delete"

        const val POST_COMMENT_DELETE: String = "post-comment-delete"

        const val SEARCH_POST: String = "search-post"

        const val REPORT_PROBLEM: String = "problem-report-create"

        const val SINGLE_POST_ITEM: String = "single-post-items"

        const val SINGLE_POST_COMMENT_ITEM: String = "single-post-comment-item"

        const val SINGLE_DISCUSSION_ITEM: String = "single-discussion-items"

        const val SINGLE_DISCUSSION_COMMENT_ITEM: String = "single-discussion-comment-item"


        const val REGISTRATION_ITEMS: String = "registration-items"

        const val LOGOUT: String = "logout"

        const val GET_OTP: String = "create-otp"

        const val VIEW_ADS: String = "view-ads"

        const val VERIFI_OTP: String = "verified-otp"

        /**
         * Mixes a hyphen with camel case inside one segment, so it cannot be rebuilt by joining
         * lower-case words.
         */
        const val UPDATE_DEVICE_ID: String = "update-deviceId"

        /********* ******************REWARDS      ************************ */
        const val GET_REWARDS_CATEGORY: String = "reward-categories"

        /**
         * Unlike most entries, these segments use camel case with no hyphens; GET_TIER and
         * UPGRADE_TIER sit side by side yet share no common prefix.
         */
        const val GET_REWARD: String = "getRewards"

        const val GET_TIER: String = "getTier"
        const val UPGRADE_TIER: String = "upgrade"

        const val GIFT_REWARD: String = "gift-reward"


        const val GET_PRODUCT_ID: String = "upgrade-product-id"

        /**
         * Uses underscores rather than hyphens, as do PRODUCT_CATEGORY and PRODUCT_PURCHASE, while
         * GET_PRODUCT_ID beside it uses hyphens.
         */
        const val GET_PRODUCT_DETAILS: String = "get_product_detail"

        const val MEMBERSHIP_UPGRADE_POINT: String = "upgrade-point"

        const val PRODUCT_CATEGORY: String = "product_categories"

        const val GET_PRODUCT: String = "products"

        const val PRODUCT_PURCHASE: String = "product_purchase"

        const val POST_REWARD_REVIEW: String = "post-reward-review"

        const val POST_SHARE: String = "post-share"

        const val REWARD_DETAILS: String = "reward-details"

        const val GET_BOOKMARKED_REWARDS: String = "get-bookmarked-rewards"

        const val REWARD_USED: String = "used-rewards"

        const val REWARD_VALID: String = "valid-rewards"

        const val REWARD_CLIME: String = "reward-climes"

        const val REWARD_SHARES: String = "reward-shares"

        const val REWARD_BOOKMARK: String = "reward-bookmark"

        const val REWARD_REVIEWS_LIST: String = "reward-reviews"

        const val LEADERBOARD_REPORT: String = "leaderboard-report"

        const val MY_POINT_DETAILS: String = "my-point-details"

        const val GET_POINTS_REWARDS: String = "reward-count-with-points"

        const val REWARD_PURCHASE: String = "reward-purchase"

        /**
         * REWARD_PURCHASE, REWARD_PURCHASE_STATUS and REWARD_PURCHASE_VALID are three separate
         * segments, not suffixes added to one base; valid-purchase does not even start with
         * reward-.
         */
        const val REWARD_PURCHASE_STATUS: String = "reward-purchase-status"

        const val REWARD_PURCHASE_VALID: String = "valid-purchase"

        /********* ******************REWARDS PURCHASED URL        ************************ */
        const val REWARD_PURCHASE_URL: String = "get-reward-purchase-url"

        /**
         * Camel case again, unlike REWARD_PURCHASE_URL just above, which is hyphenated.
         */
        const val REWARD_PURCHASED_DETTAILS: String = "rewardPurchaseDetails"
    }

}
