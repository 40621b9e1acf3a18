/*
 * Request body with one order reference string, sent under the camelCase key orderRef unlike its
 * snake_case siblings.
 */
package com.galronix.anaalaan.api.request.rewards

import com.galronix.anaalaan.api.request.ANBaseRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANRewardPurchaseStatusRequest : ANBaseRequest() {
    @Expose
    @SerializedName("orderRef")
    var orderRef: String? = null
}
