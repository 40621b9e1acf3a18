/*
 * Gson model for the details of a single product, wrapped under data as product_detail.
 */
package com.galronix.anaalaan.api.response

import com.galronix.anaalaan.models.ANProduct_detail
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANShoppingDetailsResponse : ANBaseResponse() {
    @Expose
    @SerializedName("data")
    var data: Data? = null

    inner class Data {
        /**
         * Null if either the data key or the product_detail key is absent.
         */
        @Expose
        @SerializedName("product_detail")
        var product_detail: ANProduct_detail? = null
    }
}
