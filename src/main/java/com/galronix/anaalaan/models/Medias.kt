package com.galronix.anaalaan.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One media item: url of the image, video or link, media_type "Image", "Video" or "Link", and
 * image, the thumbnail.
 */
class Medias : Serializable {
    @SerializedName("url")
    @Expose
    var url: String? = null

    @SerializedName("media_type")
    @Expose
    var mediaType: String? = null

    @SerializedName("image")
    @Expose
    var image: String? = null
}
