package com.galronix.anaalaan.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base of every request body: the list page (from 1) and the user name being checked. Null
 * fields are left out of the JSON.
 */
public class ANBaseRequest implements Serializable {
    @Expose
    @SerializedName("page")
    private Integer page;

    @Expose
    @SerializedName("username")
    private String userName;

    public Integer getPage() { return page; }

    public void setPage(Integer page) { this.page = page; }

    public String getUserName() { return userName; }

    public void setUserName(String userName) { this.userName = userName; }
}
