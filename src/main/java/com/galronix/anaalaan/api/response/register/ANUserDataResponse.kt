/*
 * Wraps a user record: the "data" object is read straight into ANUserData, alongside whatever
 * ANBaseResponse declares.
 */
package com.galronix.anaalaan.api.response.register

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.ANUserData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANUserDataResponse : ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: ANUserData? = null
}
