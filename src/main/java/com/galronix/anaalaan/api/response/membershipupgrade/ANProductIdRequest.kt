/*
 * Holds one value, serialized under the "device_type" key, and settable from anywhere in the
 * module since the property is internal.
 */
package com.galronix.anaalaan.api.response.membershipupgrade

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANProductIdRequest : ANBaseResponse() {
    @SerializedName("device_type")
    @Expose
    internal var deviceType: String? = null
}
