/*
 * Declares the Retrofit contract for the app's backend calls. Each method binds one relative path
 * and HTTP verb to a request model, sent as the body, and to a response model, read from the
 * reply. Nothing here runs until a Retrofit instance builds an implementation of the interface,
 * and that instance supplies the base URL, the body converter and any client-wide headers. Each
 * method returns an unstarted Call that the caller must run once with execute() or enqueue().
 * Because a Call cannot run twice, a retry needs clone(). Most methods fix a JSON Content-Type
 * with @Headers, while the mobile-login group gets its headers from the caller on each request.
 */
package com.galronix.anaalaan.api

import com.galronix.anaalaan.api.request.ANBaseRequest
import com.galronix.anaalaan.api.request.ANCommentRequest
import com.galronix.anaalaan.api.request.ANDeleteReplyRequest
import com.galronix.anaalaan.api.request.ANDiscussionRequest
import com.galronix.anaalaan.api.request.ANLeaderBoardRequest
import com.galronix.anaalaan.api.request.ANLoginMobileOtpRequest
import com.galronix.anaalaan.api.request.ANLoginMobileRequest
import com.galronix.anaalaan.api.request.ANLoginRequest
import com.galronix.anaalaan.api.request.ANOtpVerificatinRequest
import com.galronix.anaalaan.api.request.ANPostRequest
import com.galronix.anaalaan.api.request.ANPrivacyNotificationsRequest
import com.galronix.anaalaan.api.request.ANProductDetailRequest
import com.galronix.anaalaan.api.request.ANProductPurchaseRequest
import com.galronix.anaalaan.api.request.ANProductRequest
import com.galronix.anaalaan.api.request.ANReportProblemRequest
import com.galronix.anaalaan.api.request.ANSearchRequest
import com.galronix.anaalaan.api.request.ANUpdateDeviceIdRequest
import com.galronix.anaalaan.api.request.ANUserRequest
import com.galronix.anaalaan.api.request.ANVersionCheckRequest
import com.galronix.anaalaan.api.request.ANViewAdsRequest
import com.galronix.anaalaan.api.request.UpgradeTierRequest
import com.galronix.anaalaan.api.request.chat.ANChatFirstMessageRequest
import com.galronix.anaalaan.api.request.register.ANLikeListRequest
import com.galronix.anaalaan.api.request.register.ANPostShareRequest
import com.galronix.anaalaan.api.request.register.ANRegisterRequest
import com.galronix.anaalaan.api.request.rewards.ANGetBookmarkRewardsRequest
import com.galronix.anaalaan.api.request.rewards.ANGetRewardsRequest
import com.galronix.anaalaan.api.request.rewards.ANGiftRewardRequest
import com.galronix.anaalaan.api.request.rewards.ANReviewRewardRequest
import com.galronix.anaalaan.api.request.rewards.ANRewardBookmarkRequest
import com.galronix.anaalaan.api.request.rewards.ANRewardClimeRequest
import com.galronix.anaalaan.api.request.rewards.ANRewardPurchaseStatusRequest
import com.galronix.anaalaan.api.request.rewards.ANRewardPurchaseUrlRequest
import com.galronix.anaalaan.api.request.rewards.ANRewardPurchasedDetailsRequest
import com.galronix.anaalaan.api.request.rewards.ANRewardShareRequest
import com.galronix.anaalaan.api.request.rewards.ANRewardsDetailsRequest
import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.api.response.ANLoginMobileResponse
import com.galronix.anaalaan.api.response.ANMyPointDetailsResponse
import com.galronix.anaalaan.api.response.ANPrivacyNotificationsResponse
import com.galronix.anaalaan.api.response.ANProductCategoryReasonse
import com.galronix.anaalaan.api.response.ANShoppingDetailsResponse
import com.galronix.anaalaan.api.response.ANShoppingResponse
import com.galronix.anaalaan.api.response.TierResponse
import com.galronix.anaalaan.api.response.bookmark.ANGetBookmarkedRewardsResponse
import com.galronix.anaalaan.api.response.chat.ANChatListResponse
import com.galronix.anaalaan.api.response.discussion.ANDiscussionItemResponse
import com.galronix.anaalaan.api.response.discussion.ANDiscussionListResponse
import com.galronix.anaalaan.api.response.follow.ANFollowerResponse
import com.galronix.anaalaan.api.response.leaderboard.ANLeaderBoardResponse
import com.galronix.anaalaan.api.response.membershipupgrade.ANMembershipUpgradePointResponse
import com.galronix.anaalaan.api.response.membershipupgrade.ANProductIdRequest
import com.galronix.anaalaan.api.response.membershipupgrade.ANProductIdResponse
import com.galronix.anaalaan.api.response.membershipupgrade.ANUpgradeTierResponse
import com.galronix.anaalaan.api.response.notificationlist.ANGetNotificationsResponse
import com.galronix.anaalaan.api.response.notificationlist.ANNotificationCountResponse
import com.galronix.anaalaan.api.response.otpresponse.ANOTPResponse
import com.galronix.anaalaan.api.response.posts.ANAddCommentResponse
import com.galronix.anaalaan.api.response.posts.ANBlockedUserResponse
import com.galronix.anaalaan.api.response.posts.ANCommentResponse
import com.galronix.anaalaan.api.response.posts.ANLikeResponse
import com.galronix.anaalaan.api.response.posts.ANLikeUserResponse
import com.galronix.anaalaan.api.response.posts.ANPostItemResponse
import com.galronix.anaalaan.api.response.posts.ANPostResponse
import com.galronix.anaalaan.api.response.posts.ANRewardPointsResponse
import com.galronix.anaalaan.api.response.posts.ANSingleCommentItemResponse
import com.galronix.anaalaan.api.response.posts.ANSocialMediaPostResponse
import com.galronix.anaalaan.api.response.posts.ANSubCommentResponse
import com.galronix.anaalaan.api.response.register.ANRegistrationItemResponse
import com.galronix.anaalaan.api.response.register.ANSocialMediaLinkResponse
import com.galronix.anaalaan.api.response.register.ANUpdateImageResponse
import com.galronix.anaalaan.api.response.register.ANUserDataResponse
import com.galronix.anaalaan.api.response.register.ANUserNameValidResponse
import com.galronix.anaalaan.api.response.rewards.ANGetRewardsPurchasedDetailsResponse
import com.galronix.anaalaan.api.response.rewards.ANGetRewardsResponse
import com.galronix.anaalaan.api.response.rewards.ANGetUsedRewardsResponse
import com.galronix.anaalaan.api.response.rewards.ANGetValidRewardsResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardBookmarkResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardCategoriesResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardPurchaseUrlResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardPurchaseValidResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardShareResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardsDetailsResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardsPurchaseResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardsReviewListResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardsTicketPurchaseResponse
import com.galronix.anaalaan.api.response.user.ANUserProfileResponse
import com.galronix.anaalaan.api.response.user.ANUserSearchResponse
import com.galronix.anaalaan.api.response.versioncheck.ANVersionCheckResponse
import com.galronix.anaalaan.models.ANProductpurchasedata
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Paths have no leading slash, so Retrofit appends each one to the path of the base URL instead of
 * replacing it. A base ending in api/ plus "posts" therefore requests api/posts. Retrofit sends
 * each path exactly as written, so the mix of kebab-case, camelCase and snake_case paths below
 * must match the server character for character.
 */
interface ANApiService {

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("registrations")
    fun registrations(@Body registerRequest: ANRegisterRequest?): Call<ANUserDataResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("version")
    fun versionCheck(@Body versionCheckRequest: ANVersionCheckRequest): Call<ANVersionCheckResponse>

    /**
     * Takes no parameters, so the GET carries only the fixed header and whatever the client adds.
     * Any data the server needs must come from client-level headers.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("create-otp")
    fun getOtp(): Call<ANOTPResponse>

    /**
     * ANRegisterRequest is also the body for registrations and updateProfile, so a change to that
     * model alters what all three endpoints receive.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("send-email-verification-link")
    fun sendVerificationLink(@Body registerRequest: ANRegisterRequest): Call<ANBaseResponse>

    /**
     * loginWithSocial and connectWithSocial send the same ANLoginRequest body. They differ only in
     * path and in the response model the reply is parsed into.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("login-with-social")
    fun loginWithSocial(@Body loginRequest: ANLoginRequest): Call<ANUserDataResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("connect-with-social")
    fun connectWithSocial(@Body connectWithRequest: ANLoginRequest): Call<ANSocialMediaLinkResponse>

    /**
     * "user-profile" is bound twice, and the verb selects the operation. This POST sends an
     * ANRegisterRequest, while userProfile below issues a GET with no body. Both replies parse
     * into ANUserDataResponse.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("user-profile")
    fun updateProfile(@Body userUpdateRequest: ANRegisterRequest): Call<ANUserDataResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("user-profile")
    fun userProfile(): Call<ANUserDataResponse>

    /**
     * Reuses the generic ANBaseRequest as its body, and the reply is read as
     * ANUserNameValidResponse.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("username-check")
    fun userNameCheck(@Body userNameRequest: ANBaseRequest): Call<ANUserNameValidResponse>

    @Multipart
    @POST("user-image-upload")
    fun updateImage(@Part file: MultipartBody.Part): Call<ANUpdateImageResponse>

    /**
     * unBlockUser, userBlock and userReport share ANUserRequest and ANUserDataResponse, so only
     * the path decides which action the server performs.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("user-unblocked")
    fun unBlockUser(@Body blockUserRequest: ANUserRequest): Call<ANUserDataResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("user-block")
    fun userBlock(@Body blockUserRequest: ANUserRequest): Call<ANUserDataResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("user-report")
    fun userReport(@Body blockUserRequest: ANUserRequest): Call<ANUserDataResponse>

    /**
     * Takes ANBaseRequest, the same body type used by the other list endpoints such as getPosts,
     * getDiscussions, getFollowerList and chatList.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("blocked-user-lists")
    fun getBlockedUserList(@Body blockUserRequest: ANBaseRequest): Call<ANBlockedUserResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("problem-report-create")
    fun reportProblem(@Body commentRequest: ANReportProblemRequest): Call<ANBaseResponse>

    /**
     * Post and discussion variants share ANCommentRequest and ANSubCommentResponse. Calling the
     * wrong one still compiles and sends a body of the same shape, but to the other resource.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("get-sub-comments")
    fun getSubComments(@Body commentRequest: ANCommentRequest): Call<ANSubCommentResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("discussion-get-sub-comments")
    fun getDiscussionSubComments(@Body commentRequest: ANCommentRequest): Call<ANSubCommentResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("get-discussion-comments")
    fun getDiscussionComment(@Body discussionRequest: ANDiscussionRequest): Call<ANCommentResponse>

    /**
     * likeComment, likeSubComment, likeDiscussionSubComment and likeDiscussionComment all send
     * ANCommentRequest and read ANLikeResponse. The path alone picks the target kind.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("comment-likes")
    fun likeComment(@Body commentRequest: ANCommentRequest): Call<ANLikeResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("like-sub-comment")
    fun likeSubComment(@Body commentRequest: ANCommentRequest): Call<ANLikeResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("discussion-like-sub-comments")
    fun likeDiscussionSubComment(@Body commentRequest: ANCommentRequest): Call<ANLikeResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("discussion-comment-likes")
    fun likeDiscussionComment(@Body commentRequest: ANCommentRequest): Call<ANLikeResponse>

    /**
     * Each kind of comment takes a different body type. Top-level discussion comments use
     * ANDiscussionRequest, post comments use ANPostRequest, and sub-comments of either kind use
     * ANCommentRequest. All of them return ANAddCommentResponse.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("discussion-comments")
    fun addDiscussionComment(@Body discussionRequest: ANDiscussionRequest): Call<ANAddCommentResponse>

    /**
     * Likes on a whole discussion take ANDiscussionRequest, unlike the comment likes above, but
     * they parse into the same ANLikeResponse.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("discussion-likes")
    fun addDiscussionLike(@Body discussionRequest: ANDiscussionRequest): Call<ANLikeResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("discussion-sub-comment-store")
    fun addDiscussionSubComments(@Body commentRequest: ANCommentRequest): Call<ANAddCommentResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("sub-comments")
    fun addSubComments(@Body commentRequest: ANCommentRequest): Call<ANAddCommentResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("post-comments")
    fun addPostComments(@Body postRequest: ANPostRequest): Call<ANAddCommentResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("get-comments")
    fun getPostComments(@Body postRequest: ANPostRequest): Call<ANCommentResponse>

    /**
     * The feed is fetched with POST rather than GET so that the ANBaseRequest fields travel in the
     * JSON body. The same ANPostResponse model also comes back from postSearch.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("posts")
    fun getPosts(@Body postRequest: ANBaseRequest): Call<ANPostResponse>

    /**
     * Fetches one post by ANPostRequest. Its discussion counterpart, singleDiscussionItem, takes
     * ANDiscussionRequest instead.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("single-post-items")
    fun singlePostItem(@Body postRequest: ANPostRequest): Call<ANPostItemResponse>

    /**
     * singleDiscussionCommentItem and singlePostCommentItem share request and response types and
     * are told apart only by path.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("single-discussion-comment-item")
    fun singleDiscussionCommentItem(@Body commentRequest: ANCommentRequest): Call<ANSingleCommentItemResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("single-post-comment-item")
    fun singlePostCommentItem(@Body commentRequest: ANCommentRequest): Call<ANSingleCommentItemResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("single-discussion-items")
    fun singleDiscussionItem(@Body discussionRequest: ANDiscussionRequest): Call<ANDiscussionItemResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("post-likes")
    fun postLike(@Body postRequest: ANPostRequest): Call<ANLikeResponse>

    /**
     * The four like-user list endpoints share ANLikeListRequest and ANLikeUserResponse. The path
     * selects whether likers of a post, a post comment, a discussion or a discussion comment are
     * returned.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("comment-like-user-lists")
    fun getPostCommnetLikesUserList(@Body likeRequest: ANLikeListRequest): Call<ANLikeUserResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("post-like-users")
    fun getPostsLikesUserList(@Body likeRequest: ANLikeListRequest): Call<ANLikeUserResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("discussions")
    fun getDiscussions(@Body discussionRequest: ANBaseRequest): Call<ANDiscussionListResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("discussion-comment-like-users")
    fun getDiscussionsCommentsLikesUserList(@Body likeRequest: ANLikeListRequest): Call<ANLikeUserResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("discussion-like-users")
    fun getDiscussionsLikesUserList(@Body likeRequest: ANLikeListRequest): Call<ANLikeUserResponse>

    /**
     * Replies are deleted with ANDeleteReplyRequest, while comments are deleted below with
     * ANCommentRequest. All four delete calls parse only into ANBaseResponse, so no updated item
     * comes back.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("post-reply-delete")
    fun postReplyDelete(@Body deleteReplyRequest: ANDeleteReplyRequest): Call<ANBaseResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("discussion-reply-delete")
    fun discussionReplyDelete(@Body deleteReplyRequest: ANDeleteReplyRequest): Call<ANBaseResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("post-comment-delete")
    fun postCommentDelete(@Body commentRequest: ANCommentRequest): Call<ANBaseResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("discussion-comment-delete")
    fun discussionCommentDelete(@Body commentRequest: ANCommentRequest): Call<ANBaseResponse>

    /**
     * userSearch and postSearch send the same ANSearchRequest. Post results use ANPostResponse,
     * the model getPosts returns, so both can feed the same list handling.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("search-user")
    fun userSearch(@Body searchRequest: ANSearchRequest): Call<ANUserSearchResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("search-post")
    fun postSearch(@Body searchRequest: ANSearchRequest): Call<ANPostResponse>

    /**
     * Sends an ANGetRewardsRequest body. Used, valid and bookmarked rewards come from separate
     * endpoints further down with their own models.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("getRewards")
    fun getRewards(@Body getRwardReques: ANGetRewardsRequest): Call<ANGetRewardsResponse>

    /**
     * ANRewardsDetailsRequest is the body for rewardDetails, purchaseReward, purchaseTicket and
     * rewardReviewList alike.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("reward-details")
    fun rewardDetails(@Body rewardDetailsRequest: ANRewardsDetailsRequest): Call<ANRewardsDetailsResponse>

    /**
     * purchaseReward and purchaseTicket post the same body to the same "reward-purchase" path.
     * They differ only in the model the reply is deserialized into, so the caller chooses the
     * method by which response shape it needs.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("reward-purchase")
    fun purchaseReward(@Body rewardDetailsRequest: ANRewardsDetailsRequest): Call<ANRewardsPurchaseResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("reward-purchase")
    fun purchaseTicket(@Body rewardDetailsRequest: ANRewardsDetailsRequest): Call<ANRewardsTicketPurchaseResponse>

    /**
     * Reads the status into ANRewardsTicketPurchaseResponse, the same model purchaseTicket
     * returns, so both results can be handled by one code path.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("reward-purchase-status")
    fun getRewardPurchaseStatus(@Body rewardPurchaseStatusRequest: ANRewardPurchaseStatusRequest): Call<ANRewardsTicketPurchaseResponse>

    /**
     * getRewardPurchaseUrl and rewardPurchaseValid share ANRewardPurchaseUrlRequest but return
     * different models, each bound to its own path.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("get-reward-purchase-url")
    fun getRewardPurchaseUrl(@Body rewardPurchaseUrlRequest: ANRewardPurchaseUrlRequest): Call<ANRewardPurchaseUrlResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("valid-purchase")
    fun rewardPurchaseValid(@Body rewardPurchaseUrlRequest: ANRewardPurchaseUrlRequest): Call<ANRewardPurchaseValidResponse>

    /**
     * getFollowerList and getFollowingList have identical signatures, both returning
     * ANFollowerResponse. Only the path tells them apart.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("follower-lists")
    fun getFollowerList(@Body followerRequest: ANBaseRequest): Call<ANFollowerResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("following-lists")
    fun getFollowingList(@Body followerRequest: ANBaseRequest): Call<ANFollowerResponse>

    /**
     * followUser, unFollowUser and getUserProfile all return ANUserProfileResponse, so a follow
     * toggle yields a profile model of the same shape as a direct profile fetch.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("user-following-create")
    fun followUser(@Body userRequest: ANUserRequest): Call<ANUserProfileResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("user-unfollowing")
    fun unFollowUser(@Body userRequest: ANUserRequest): Call<ANUserProfileResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("user-details")
    fun getUserProfile(@Body userRequest: ANUserRequest): Call<ANUserProfileResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("used-rewards")
    fun getUsedRewards(@Body request: ANBaseRequest): Call<ANGetUsedRewardsResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("user-lists")
    fun getUserList(@Body userRequest: ANBaseRequest): Call<ANUserSearchResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("notifications")
    fun getNotification(@Body baseRequest: ANBaseRequest): Call<ANGetNotificationsResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("notification-count")
    fun getNotificationCount(): Call<ANNotificationCountResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("valid-rewards")
    fun getValidRewards(@Body reques: ANBaseRequest): Call<ANGetValidRewardsResponse>

    /**
     * Sends ANRewardClimeRequest and reads only ANBaseResponse, so any result detail must come
     * from that base model.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("reward-climes")
    fun rewardClime(@Body rewardClimeRequest: ANRewardClimeRequest): Call<ANBaseResponse>

    /**
     * getLeaderBoardList and getLeaderBoardListEmployee share ANLeaderBoardRequest and
     * ANLeaderBoardResponse. The path picks which report is returned.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("leaderboard-report")
    fun getLeaderBoardList(@Body leaderBoardRequest: ANLeaderBoardRequest): Call<ANLeaderBoardResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("employer-leaderboard-report")
    fun getLeaderBoardListEmployee(@Body leaderBoardRequest: ANLeaderBoardRequest): Call<ANLeaderBoardResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("chat-list")
    fun chatList(@Body chatRequest: ANBaseRequest): Call<ANChatListResponse>

    /**
     * Sends an ANChatFirstMessageRequest, while chatList above takes the generic ANBaseRequest.
     * Both use the JSON header.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("chat-first-message")
    fun chatFirstMessage(@Body chatFirstMessageRequest:  ANChatFirstMessageRequest): Call<ANBaseResponse>

    /**
     * getFacebookPosts and getTwitterPosts reuse ANPostRequest as their body and both parse into
     * ANSocialMediaPostResponse.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("get-facebook-posts")
    fun getFacebookPosts(@Body socialRequest: ANPostRequest): Call<ANSocialMediaPostResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("get-twitter-posts")
    fun getTwitterPosts(@Body socialRequest: ANPostRequest): Call<ANSocialMediaPostResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("post-share")
    fun postShare(@Body postRequest: ANPostShareRequest): Call<ANBaseResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("reward-shares")
    fun rewardShare(@Body rewardShareRequest: ANRewardShareRequest): Call<ANRewardShareResponse>

    /**
     * Sends an ANUpdateDeviceIdRequest and reads only ANBaseResponse.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("update-deviceId")
    fun updateDeviceId(@Body updateDeviceIdRequest: ANUpdateDeviceIdRequest): Call<ANBaseResponse>

    @GET("getTier")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun getTier(): Call<TierResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("view-ads")
    fun viewAds(@Body viewAdsRequest: ANViewAdsRequest): Call<ANBaseResponse>

    /**
     * Sends ANRewardBookmarkRequest, while the bookmarked list is read separately through
     * getBookmarkedRewards with ANGetBookmarkRewardsRequest.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("reward-bookmark")
    fun rewardBookMark(@Body rewardBookmarkRequest: ANRewardBookmarkRequest): Call<ANRewardBookmarkResponse>

    /**
     * Returns only ANBaseResponse, unlike validateLoginOtp, which returns ANUserDataResponse.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("verified-otp")
    fun verifyOtp(@Body request: ANOtpVerificatinRequest): Call<ANBaseResponse>

    /**
     * A GET with no parameters, so the request carries only the fixed header and whatever the
     * client adds.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("logout")
    fun logout(): Call<ANBaseResponse>

    /**
     * Reuses ANRewardsDetailsRequest, the body of rewardDetails, for the review list. Posting a
     * review goes through posRewardReview with ANReviewRewardRequest.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("reward-reviews")
    fun rewardReviewList(@Body rewardDetailsRequest: ANRewardsDetailsRequest): Call<ANRewardsReviewListResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("reward-categories")
    fun getRewardsCategory(): Call<ANRewardCategoriesResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("post-reward-review")
    fun posRewardReview(@Body request: ANReviewRewardRequest): Call<ANBaseResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("gift-reward")
    fun giftReward(@Body giftRewardRequest: ANGiftRewardRequest): Call<ANBaseResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("rewardPurchaseDetails")
    fun getRewardPurchasedDetails(@Body request: ANRewardPurchasedDetailsRequest): Call<ANGetRewardsPurchasedDetailsResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("get-bookmarked-rewards")
    fun getBookmarkedRewards(@Body request: ANGetBookmarkRewardsRequest): Call<ANGetBookmarkedRewardsResponse>

    /**
     * "privacy-notification-settings" is bound twice. The GET reads the settings, and the POST
     * below sends ANPrivacyNotificationsRequest. Both parse into ANPrivacyNotificationsResponse,
     * so the reply to a save has the same shape as a read.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("privacy-notification-settings")
    fun getPrivacyAndNotifications(): Call<ANPrivacyNotificationsResponse>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("privacy-notification-settings")
    fun setPrivacyAndNotifications(@Body privacyNotificationsRequest: ANPrivacyNotificationsRequest): Call<ANPrivacyNotificationsResponse>

    /**
     * Carries the fixed JSON header, unlike loginMobile below, which sends the same
     * ANLoginMobileRequest body with caller-supplied headers.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("signup-with-mobile")
    fun signUpMobile(
        @Body loginMobileRequest: ANLoginMobileRequest
    ): Call<ANLoginMobileResponse>

    @POST("login")
    fun loginMobile(
        @HeaderMap headers: Map<String, String>,
        @Body loginMobileRequest: ANLoginMobileRequest
    ): Call<ANLoginMobileResponse>

    /**
     * Uses caller headers like loginMobile, and it parses the reply into ANUserDataResponse, the
     * model returned by registrations and loginWithSocial.
     */
    @POST("validate-guest-otp")
    fun validateLoginOtp(
        @HeaderMap headers: Map<String, String>,
        @Body loginMobileOtpRequest: ANLoginMobileOtpRequest
    ): Call<ANUserDataResponse>


    @GET("registration-items")
    fun registrationItems(
        @HeaderMap headers: Map<String, String>): Call<ANRegistrationItemResponse>

    /**
     * rewardCountWithPoints, membershipUpgradePoint and myPointDetails are parameterless GETs,
     * each read into its own points-related model.
     */
    @GET("reward-count-with-points")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun rewardCountWithPoints(): Call<ANRewardPointsResponse>

    @GET("upgrade-point")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun membershipUpgradePoint(): Call<ANMembershipUpgradePointResponse>

    @GET("my-point-details")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun myPointDetails(): Call<ANMyPointDetailsResponse>

    // Upgrade

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("upgrade-product-id")
    fun getProductId(@Body productIdRequest: ANProductIdRequest): Call<ANProductIdResponse>


    /**
     * The body is declared nullable but must not be null when the call is built. The reply is read
     * into ANShoppingResponse.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("products")
    fun getProductdata(@Body productRequest: ANProductRequest?): Call<ANShoppingResponse>


    /**
     * getProductDetailsData has the same non-null requirement for its ANProductDetailRequest body.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("get_product_detail")
    fun getProductDetailsData(@Body productdetailRequest: ANProductDetailRequest?): Call<ANShoppingDetailsResponse>


    /**
     * The reply is deserialized into ANProductpurchasedata from the models package rather than
     * into a class from the response package. Field changes there therefore affect how this
     * endpoint's JSON is read.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("product_purchase")
    fun productPurchase(@Body productdetailRequest: ANProductPurchaseRequest?): Call<ANProductpurchasedata>


    /**
     * A bodyless POST like getNotificationCount, so Retrofit sends an empty body. The categories
     * parse into ANProductCategoryReasonse.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("product_categories")
    fun getProductCategory(): Call<ANProductCategoryReasonse>

    /**
     * Sends an UpgradeTierRequest to "upgrade" and reads ANUpgradeTierResponse. The related reads
     * are getTier, membershipUpgradePoint and getProductId.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("upgrade")
    fun upgradeTier(@Body upgradeTierRequest: UpgradeTierRequest): Call<ANUpgradeTierResponse>

}
