package com.braredex.model;

/**
 * Gson model of the "settings" object at the top of every response. Status 1 is success and 2
 * means the session is no longer valid.
 */
public class SettingsModel {

    private int status;
    private int statusCode;
    private String message;

    public int getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
