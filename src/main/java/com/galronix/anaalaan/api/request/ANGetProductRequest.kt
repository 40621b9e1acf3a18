/*
 * Request body carrying one product id, serialized under product_id, on top of ANBaseRequest.
 */
package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANGetProductRequest:ANBaseRequest() {
    @Expose
    @SerializedName("product_id")
    var product_id: String? = null
}
