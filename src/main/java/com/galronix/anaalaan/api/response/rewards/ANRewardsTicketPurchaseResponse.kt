/*
 * Maps a ticket purchase reply: "data" holds the tickets, each an object wrapping one ticket
 * string, and the user's points as a nullable Int.
 */
package com.galronix.anaalaan.api.response.rewards

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANRewardsTicketPurchaseResponse: ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: ANTicketPurchaseData? = null

    inner class ANTicketPurchaseData {

        @SerializedName("tickets")
        @Expose
        val tickets: List<ANTicket>? = null

        /**
         * Both fields are val, so only the parser fills them; readers check for null.
         */
        @SerializedName("user_points")
        @Expose
        val userPoints: Int? = null

    }


    inner class ANTicket {

        @SerializedName("ticket")
        @Expose
        val ticket: String? = null
    }
}
