/*
 * Holds one contact's user id, login, name, profile and status as strings, plus a selection flag.
 * UpdateContactService builds one for each fetched user through the setters and passes it to the
 * database helper's updateUser.
 */
package com.braredex.chat.models;

public class ContactModel {
    /**
     * Selection flag. It stays false unless the six-argument constructor or setCheck sets it.
     */
    private boolean isCheck=false;

    private  String Name;
    /**
     * Numeric user id kept as text. UpdateContactService parses it with Integer.parseInt, so a
     * non-numeric value throws NumberFormatException there.
     */
    private  String Userid;
    private  String Login;
    private  String Profile;
    private  String Status;



    /**
     * Leaves every string field null, so callers fill fields one by one through the setters.
     */
    public ContactModel(){

    }

    public ContactModel(String userid, String login, String name, String status, String profile, boolean isCheck) {
        Userid = userid;
        Login = login;
        Name = name;
        Status = status;
        Profile = profile;
        this.isCheck = isCheck;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getProfile() {
        return Profile;
    }

    public void setProfile(String profile) {
        Profile = profile;
    }

    public String getUserid() {
        return Userid;
    }

    public void setUserid(String userid) {
        Userid = userid;
    }

    public String getLogin() {
        return Login;
    }

    public void setLogin(String login) {
        Login = login;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
