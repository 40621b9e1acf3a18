/*
 * Parses a feed reply whose "data" object carries three separate arrays: advertisements, hashtags
 * and posts. Gson fills Data from the JSON. Each AdvertisementData holds its own list of Image
 * entries, so the media for an ad sits two levels below the response. The three lists in Data are
 * independent and nullable, so a reply may contain posts with no ads, or the reverse.
 */
package com.galronix.anaalaan.api.response.posts

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.ANPostData
import com.galronix.anaalaan.models.HashTags
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class ANPostResponse : ANBaseResponse() {

    @Expose
    @SerializedName("data")
    var data: Data? = null

    inner class Data {

        @Expose
        @SerializedName("advertisement_data")
        var advertisementData: ArrayList<AdvertisementData>? = null

        @Expose
        @SerializedName("hashtags")
        var hashtags: ArrayList<HashTags>? = null

        @Expose
        @SerializedName("post_data")
        var postData: ArrayList<ANPostData>? = null
    }

    /**
     * One media entry of an advertisement. mediaType is kept as a raw string, so callers compare
     * its value themselves to tell the kinds apart.
     */
    inner class Image : Serializable {

        @Expose
        @SerializedName("url")
        var url: String? = null

        @Expose
        @SerializedName("image")
        var image: String? = null

        @Expose
        @SerializedName("media_type")
        var mediaType: String? = null
    }

    inner class AdvertisementData : Serializable {

        @Expose
        @SerializedName("advertisement_id")
        var advertisementId: String? = null

        @Expose
        @SerializedName("phone")
        var phone: String? = null

        @Expose
        @SerializedName("main_image")
        var mainImage: String? = null

        @Expose
        @SerializedName("facebook_link")
        var facebookLink: String? = null

        @Expose
        @SerializedName("title")
        var title: String? = null

        @Expose
        @SerializedName("images")
        var images: ArrayList<Image>? = null

        @Expose
        @SerializedName("instagram_link")
        var instagramLink: String? = null

        @Expose
        @SerializedName("email")
        var email: String? = null

        @Expose
        @SerializedName("description")
        var description: String? = null

        @Expose
        @SerializedName("twitter_link")
        var twitterLink: String? = null

        @Expose
        @SerializedName("website_link")
        var websiteLink: String? = null

        /**
         * The point value arrives as a string rather than a number, so callers must parse it
         * before doing any arithmetic.
         */
        @Expose
        @SerializedName("advertisement_point")
        var advertisementPoint: String? = null

        /**
         * Nullable Boolean: a JSON null is stored as null, so test it with == true instead of
         * relying on the false initializer.
         */
        @Expose
        @SerializedName("is_point_available")
        var isPointAvailable: Boolean? = false

    }
}
