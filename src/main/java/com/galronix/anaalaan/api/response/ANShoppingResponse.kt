/*
 * Gson model for a product list reply, where data holds products and each entry is an
 * ANProductsData.
 */
package com.galronix.anaalaan.api.response

import com.galronix.anaalaan.models.ANProductsData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANShoppingResponse : ANBaseResponse() {
    @Expose
    @SerializedName("data")
    var data: Data? = null

    inner class Data {
        /**
         * Stays null, not empty, when the key is missing.
         */
        @Expose
        @SerializedName("products")
        var products: List<ANProductsData>? = null
    }
}
