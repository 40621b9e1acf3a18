/*
 * Holds one product's details from a Gson-read response. Gson fills these val fields by
 * reflection, even though Kotlin code cannot reassign them.
 */
package com.galronix.anaalaan.models

import com.google.gson.annotations.SerializedName

class ANProduct_detail {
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
     * A missing key leaves 0, but an explicit JSON null stores null, because Int? is a boxed type.
     * The same holds for both quantity fields and merchant_id.
     */
    @SerializedName("product_price")
    val product_price: Int? = 0
    @SerializedName("available_quantity")
    val available_quantity: Int? = 0
    @SerializedName("remaining_quantity")
    val remaining_quantity: Int? = 0
    @SerializedName("merchant_id")
    val merchant_id: Int? = 0
    @SerializedName("merchant_name")
    val merchant_name: String? = null
}
