/*
 * Holds one education level read by Gson. Its private id and name are filled from JSON and have
 * getters but no setters.
 */
package com.galronix.anaalaan.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An education level offered at registration.
 */
public class ANEducation implements Serializable {
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    public String getId() { return id; }

    public String getName() { return name; }
}
