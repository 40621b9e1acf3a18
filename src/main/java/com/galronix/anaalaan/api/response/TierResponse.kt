/*
 * Gson model for a tier reply that gives a nullable tier number and a higher-tier flag under data.
 */
package com.galronix.anaalaan.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TierResponse : ANBaseResponse() {

@Expose
@SerializedName("data")
var data: Data? = null

inner class Data {
    @Expose
    @SerializedName("is_higher_tier")
    var isHigherTier: Boolean? = false

    /**
     * Null when the reply leaves out tier.
     */
    @Expose
    @SerializedName("tier")
    var tier: Int? = null
}
}
