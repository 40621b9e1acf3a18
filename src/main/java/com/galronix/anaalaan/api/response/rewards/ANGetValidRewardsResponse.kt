/*
 * Maps the valid-rewards listing, where "valid_rewards" inside "data" fills rewards; the list is
 * null rather than empty when the key is absent.
 */
package com.galronix.anaalaan.api.response.rewards

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANGetValidRewardsResponse: ANBaseResponse() {


    @SerializedName("data")
    @Expose
    var data:Data?= null

    inner class Data{

        @SerializedName("valid_rewards")
        @Expose
        var rewards:List<ANRewardsData>?= null

    }

}
