package com.braredex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one rating given to an attorney.
 */
public class RatingModel {

    /**
     * "user" unless the row is the "loadMore" placeholder; the adapter reads it for every row.
     */
    private String type = "user";
    @SerializedName("full_name")
    @Expose
    private String fullName;
    private String review;
    private String star;
    private String createdAt;
    @SerializedName("profile_url")
    @Expose
    private String profileUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFullName() {
        return fullName;
    }

    public String getReview() {
        return review;
    }

    public String getStar() {
        return star;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getProfileUrl() {
        return profileUrl;
    }
}
