/*
 * Gson model for a product category list, reached through data and then categories, with each
 * entry an ANCatNameData.
 */
package com.galronix.anaalaan.api.response

import com.galronix.anaalaan.models.ANCatNameData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ANProductCategoryReasonse : ANBaseResponse() {
    @Expose
    @SerializedName("data")
    var data: Data? = null

    inner class Data : Serializable {
        /**
         * Null when the reply leaves out the key.
         */
        @Expose
        @SerializedName("categories")
        var categories: List<ANCatNameData>? = null
    }
}
