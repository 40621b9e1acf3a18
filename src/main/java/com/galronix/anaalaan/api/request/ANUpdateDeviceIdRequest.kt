package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The push token of this device, its platform and the push service that issued it.
 */
class ANUpdateDeviceIdRequest : ANBaseRequest() {
    @Expose
    @SerializedName("device_id")
    var deviceId: String? = null

    @Expose
    @SerializedName("device_type")
    var deviceType: String? = null

    @Expose
    @SerializedName("binding_type")
    var bindingType: String? = null
}
