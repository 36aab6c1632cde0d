/*
 * Gson maps the server key _id onto id, countryName binds under its own name, and the setters let
 * code build one by hand.
 */
package com.braredex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one country. The id is what gets sent; the name is what profiles hold.
 */
public class CountryModel {

    @SerializedName("_id")
    @Expose
    private String id;
    private String countryName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
