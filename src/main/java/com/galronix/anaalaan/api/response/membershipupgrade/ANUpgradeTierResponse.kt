/*
 * Models the tier-upgrade reply, where Gson places the "tier" number inside "data".
 */
package com.galronix.anaalaan.api.response.membershipupgrade

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ANUpgradeTierResponse : ANBaseResponse() {

    @SerializedName("data")
    @Expose
    internal var data: UpgradeTierData? = null
        private set

    inner class UpgradeTierData : Serializable {
        @SerializedName("tier")
        @Expose
        var tier: Int? = 0
    }
}
