/*
 * Body of a shop order: the product, merchant, quantity and the buyer's contact and location, plus
 * the inherited fields. quantity is a non-null Int starting at 0, so it is always written, while
 * unset nullable fields are left out of the JSON.
 */
package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * An order for a shop product, with the buyer's contact and delivery details.
 */
class ANProductPurchaseRequest : ANBaseRequest() {
    @Expose
    @SerializedName("product_id")
    var product_id: String? = null

    @Expose
    @SerializedName("merchant_id")
    var merchant_id: Int? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("quantity")
    var quantity: Int = 0

    @Expose
    @SerializedName("mobile")
    var mobile: String? = null

    @Expose
    @SerializedName("email")
    var email: String? = null

    @Expose
    @SerializedName("user_location")
    var user_location: String? = null
}
