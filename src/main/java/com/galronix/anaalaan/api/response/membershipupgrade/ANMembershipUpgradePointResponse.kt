/*
 * Models the upgrade-amount reply: Gson reads "data" into UpgradeAmountData, whose
 * "upgrade_amount" is its only value.
 */
package com.galronix.anaalaan.api.response.membershipupgrade

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ANMembershipUpgradePointResponse : ANBaseResponse() {
    @SerializedName("data")
    @Expose
    internal var data: UpgradeAmountData? = null
        /**
         * Only this class can assign data in code; Gson still writes it through field reflection.
         */
        private set

    inner class UpgradeAmountData : Serializable {
        @SerializedName("upgrade_amount")
        @Expose
        var upgradeAmount: Int? = 0
    }
}
