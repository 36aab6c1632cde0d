package com.braredex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the session "data" returned by login.
 */
public class LoginModel {

    private String token;
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    @SerializedName("acc_type")
    @Expose
    private String accType;
    /**
     * A primitive, so it is stored as "0.0" rather than "null" when the key is absent.
     */
    private float priceToPay;
    @SerializedName("is_profile_complete")
    @Expose
    private boolean isProfileComplete;
    @SerializedName("user_type")
    @Expose
    private String userType;
    @SerializedName("profile_url")
    @Expose
    private String profileUrl;
    private String email;
    @SerializedName("quickbloxId")
    @Expose
    private int qbId;
    private String qbPassword;

    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAccType() {
        return accType;
    }

    public float getPriceToPay() {
        return priceToPay;
    }

    public boolean isProfileComplete() {
        return isProfileComplete;
    }

    public String getUserType() {
        return userType;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getEmail() {
        return email;
    }

    public int getQbId() {
        return qbId;
    }

    public String getQbPassword() {
        return qbPassword;
    }
}
