package com.braredex.model;

/**
 * Gson model of the session "data" returned by registration; the same payload as login.
 */
public class RegisterModel extends LoginModel {

    public boolean getIsProfileComplete() {
        return isProfileComplete();
    }
}
