/*
 * Product id request that, unlike the others here, does not extend ANBaseRequest.
 */
package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANProductDetailRequest {
    @Expose
    @SerializedName("product_id")
    var product_id: String? = null

}
