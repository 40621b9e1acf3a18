/*
 * A problem report with a title and description; either one is left out of the JSON while null.
 */
package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANReportProblemRequest : ANBaseRequest() {
    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("description")
    var description: String? = null
}
