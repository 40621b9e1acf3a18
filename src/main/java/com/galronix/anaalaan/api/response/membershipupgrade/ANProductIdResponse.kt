/*
 * Models the product-id reply: Gson reads "data" into ProductId and its single "product_id"
 * string.
 */
package com.galronix.anaalaan.api.response.membershipupgrade

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ANProductIdResponse : ANBaseResponse() {
    @SerializedName("data")
    @Expose
    internal var data: ProductId? = null
        /**
         * Outside this class data is read-only; reflection-based parsing is the path that fills
         * it.
         */
        private set

    inner class ProductId : Serializable {
        @SerializedName("product_id")
        @Expose
        var productId: String? = null
    }
}
