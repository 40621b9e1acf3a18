package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A completed store purchase of the tier upgrade, sent for the server to check and apply.
 */
class UpgradeTierRequest : ANBaseRequest() {
    @Expose
    @SerializedName("device_id")
    var deviceId: String? = null

    @Expose
    @SerializedName("device_type")
    var deviceType: String? = null

    @Expose
    @SerializedName("order_id")
    var orderId: String? = null

    @Expose
    @SerializedName("product_id")
    var productId: String? = null

    @Expose
    @SerializedName("purchase_token")
    var purchaseToken: String? = null

    @Expose
    @SerializedName("type")
    var type: String? = null
}
