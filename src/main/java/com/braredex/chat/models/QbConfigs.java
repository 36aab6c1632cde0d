/*
 * Holds the QuickBlox app credentials and server domains parsed from JSON. Gson fills the private
 * fields by reflection under the serialized names, so a key missing from the file leaves its field
 * null, and with no setters the values cannot change afterwards.
 */
package com.braredex.chat.models;

import com.google.gson.annotations.SerializedName;

/**
 * QuickBlox app credentials and endpoints, read by Gson from qb_config.json.
 */
public class QbConfigs {

    @SerializedName("app_id")
    private String appId;

    @SerializedName("auth_key")
    private String authKey;

    @SerializedName("auth_secret")
    private String authSecret;

    @SerializedName("account_key")
    private String accountKey;

    @SerializedName("api_domain")
    private String apiDomain;

    @SerializedName("chat_domain")
    private String chatDomain;

    public String getAppId() {
        return appId;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getAuthSecret() {
        return authSecret;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public String getApiDomain() {
        return apiDomain;
    }

    public String getChatDomain() {
        return chatDomain;
    }
}
