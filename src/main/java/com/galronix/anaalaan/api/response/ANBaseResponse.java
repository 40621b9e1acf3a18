package com.galronix.anaalaan.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The envelope of every reply: a result code (ANApiConstants.SUCCESS_CODE ...), a message, and
 * for lists the total count. Subclasses add "data".
 */
public class ANBaseResponse implements Serializable {
    @Expose
    @SerializedName("statusCode")
    private Integer statusCode;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("page")
    private Page page;

    public Integer getStatusCode() { return statusCode; }

    public String getMessage() { return message; }

    public Page getPage() { return page; }

    public static class Page implements Serializable {
        @Expose
        @SerializedName("totalCount")
        private Integer totalCount;

        public Integer getTotalCount() { return totalCount; }
    }
}
