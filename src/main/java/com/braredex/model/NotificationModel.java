package com.braredex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one notification.
 */
public class NotificationModel {

    private String type;
    private String message;
    private String createdAt;
    @SerializedName("profile_url")
    @Expose
    private String profileUrl;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getProfileUrl() {
        return profileUrl;
    }
}
