/*
 * Describes one reward as Gson reads it from JSON, with each property bound to the key named in
 * its @SerializedName rather than to its own name. Most values, including prices, dates and
 * coordinates, stay as strings, so callers parse them before using them as numbers. Java
 * serialization of the object also carries the nested Medias and HashTags lists, so it needs those
 * types to be serializable.
 */
package com.galronix.anaalaan.models.rewards

import com.galronix.anaalaan.models.HashTags
import com.galronix.anaalaan.models.Medias
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ANRewardsData : Serializable {

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("medias")
    @Expose
    var medias: ArrayList<Medias>? = null

    @SerializedName("cover_image")
    @Expose
    var coverImage: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    /**
     * Kept as a String here, unlike the Int rating in ANReview.
     */
    @SerializedName("rating")
    @Expose
    var rating: String? = null

    @SerializedName("reward_tier")
    @Expose
    var rewardTier: List<String>? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    /**
     * Bound to the coupon_code key, but Kotlin code must use the property name coupenCode.
     */
    @SerializedName("coupon_code")
    @Expose
    var coupenCode: String? = null

    @SerializedName("price")
    @Expose
    var price: String? = null

    @SerializedName("start_date")
    @Expose
    var startDate: String? = null

    @SerializedName("end_date")
    @Expose
    var endDate: String? = null

    @SerializedName("coupon_display_method_id")
    @Expose
    var couponDisplayMethodId: String? = null

    @SerializedName("collect_method_id")
    @Expose
    var collect_method_id: String? = null

    @SerializedName("terms_condition")
    @Expose
    var termsCondition: String? = null

    @SerializedName("how_to_use")
    @Expose
    var howToUse: String? = null

    @SerializedName("coupon_display_method")
    @Expose
    var couponDisplayMethod: String? = null

    @SerializedName("collect_method")
    @Expose
    var collect_method: String? = null

    @SerializedName("area_display_name")
    @Expose
    var areaDisplayName: String? = null

    @SerializedName("latitude")
    @Expose
    var latitude: String? = null

    @SerializedName("longitude")
    @Expose
    var longitude: String? = null

    /**
     * This is a boxed Int? with a default of 0. A missing key leaves 0, but an explicit JSON null
     * overwrites it with null, so readers still need a null check. The same holds for totalRating,
     * bookmarked, notificationStatus and purchaseBy.
     */
    @SerializedName("purchase_limit")
    @Expose
    var purchaseLimit: Int? = 0

    @SerializedName("total_rating")
    @Expose
    var totalRating: Int? = 0

    @SerializedName("bookmarked")
    @Expose
    var bookmarked: Boolean? = false

    @SerializedName("hashtags")
    @Expose
    var hashtags: ArrayList<HashTags>? = null

    /**
     * Typed Any, so Gson fills it with whatever JSON shape arrives: a String, a Double for
     * numbers, a map for objects or a list for arrays.
     */
    @SerializedName("website")
    @Expose
    var website: Any? = null

    @SerializedName("share_link")
    @Expose
    var share_link: String? = null

    /**
     * Read from the status key despite the property name.
     */
    @SerializedName("status")
    @Expose
    var notificationStatus: Int? = 0

    @SerializedName("anaalaan_store")
    @Expose
    var anaalaanStore: String? = null

    @SerializedName("anaalaan_store_latitude")
    @Expose
    var anaalaanStoreLatitude: String? = null

    @SerializedName("anaalaan_store_longitude")
    @Expose
    var anaalaanStoreLongitude: String? = null

    @SerializedName("reward_type_id")
    @Expose
    var rewardTypeId: Int? = null

    @SerializedName("reward_type_name")
    @Expose
    var rewardTypeName: String? = null

    @SerializedName("user_reward_id")
    @Expose
    var userRewardId: String? = null

    @SerializedName("purchase_date")
    @Expose
    var purchaseDate: String? = null


    @SerializedName("purchase_by")
    @Expose
    var purchaseBy: Int? = 0

    @SerializedName("required_points")
    @Expose
    var requiredPoints: Int? = null

}
