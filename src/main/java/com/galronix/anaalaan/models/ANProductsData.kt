/*
 * Holds a product under the same keys as ANProduct_detail except merchant_id, and is Serializable
 * so it can go through Java serialization.
 */
package com.galronix.anaalaan.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ANProductsData : Serializable {

    @SerializedName("id")
    val id: String? = null
    @SerializedName("name")
    val name: String? = null
    @SerializedName("description")
    val description: String? = null
    @SerializedName("category")
    val category: String? = null
    @SerializedName("product_image")
    val product_image: String? = null
    @SerializedName("image_video_path")
    val image_video_path: String? = null
    @SerializedName("product_video")
    val product_video: String? = null
    /**
     * An absent key gives 0, while a JSON null gives null, since Int? is boxed.
     */
    @SerializedName("product_price")
    val product_price: Int? = 0
    @SerializedName("available_quantity")
    val available_quantity: Int? = 0
    @SerializedName("remaining_quantity")
    val remaining_quantity: Int? = 0
    @SerializedName("merchant_name")
    val merchant_name: String? = null
}
