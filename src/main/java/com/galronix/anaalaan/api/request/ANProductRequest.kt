/*
 * Asks for one category's products by its id, with the inherited page.
 */
package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANProductRequest : ANBaseRequest() {
    @Expose
    @SerializedName("category_id")
    var category_id: String? = null
}
