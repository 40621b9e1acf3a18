/*
 * Holds one post as Gson reads it from JSON. Each field is bound by @SerializedName to a
 * snake_case key and marked @Expose, so a Gson that excludes unannotated fields still reads it.
 * Every property has an initializer, which gives the class a no-arg constructor, so a key missing
 * from the JSON leaves its field at null, false or 0.
 */
package com.galronix.anaalaan.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class ANPostData : Serializable {

    @SerializedName("post_id")
    @Expose
    var postId: String? = null
    @SerializedName("title")
    @Expose
    var title: String? = null
    @SerializedName("post_time")
    @Expose
    var post_time: String? = null
    @SerializedName("main_image")
    @Expose
    var main_image: String? = null
    /**
     * Java serialization of a post also writes these lists, so every Medias and HashTags element
     * must itself be Serializable or writeObject throws NotSerializableException.
     */
    @SerializedName("medias")
    @Expose
    var medias: ArrayList<Medias>? = null
    @SerializedName("hashtags")
    @Expose
    var hashtags: ArrayList<HashTags>? = null
    @SerializedName("is_commented")
    @Expose
    var is_commented: Boolean = false
    @SerializedName("source_url")
    @Expose
    var source_url: String? = null
    @SerializedName("share_link")
    @Expose
    var share_link: String? = null
    @SerializedName("is_pinned_to_top")
    @Expose
    var is_pinned_to_top: Boolean = false
    @SerializedName("comment_count")
    @Expose
    var comment_count: Long = 0
    @SerializedName("like_count")
    @Expose
    var likeCount: Long = 0
    @SerializedName("facebook_share_count")
    @Expose
    var facebookShareCount: Long = 0
    @SerializedName("twitter_share_count")
    @Expose
    var twitterShareCount: Long = 0
    @SerializedName("description")
    @Expose
    var description: String? = null
    @SerializedName("is_fb_shared")
    @Expose
    var is_fb_shared: Boolean = false
    @SerializedName("is_twitter_shared")
    @Expose
    var is_twitter_shared: Boolean = false
    @SerializedName("is_liked")
    @Expose
    var isLiked: Boolean = false

}
