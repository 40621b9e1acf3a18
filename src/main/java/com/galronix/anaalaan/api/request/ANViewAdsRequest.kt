/*
 * Request body carrying one advertisement id, sent as advertisement_id, atop ANBaseRequest.
 */
package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANViewAdsRequest: ANBaseRequest() {
    @Expose
    @SerializedName("advertisement_id")
    var advertisementId: String? = null

}
