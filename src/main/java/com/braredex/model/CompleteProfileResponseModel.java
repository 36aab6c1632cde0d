/*
 * Holds the user record that the server returns after a profile update, filled from JSON by Gson.
 * Each field carries @SerializedName with its JSON key, and most keys differ from the Java names
 * (for example full_name, about_me, live_in). @Expose takes effect only when the Gson instance is
 * built to exclude fields without it. A key absent from the JSON leaves the Java default: null for
 * String and Object fields, false for booleans and 0 for ints. Beyond the mapping the class has
 * only getters and setters and no logic.
 */
package com.braredex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CompleteProfileResponseModel {

    /**
     * The JSON key "_id" fills the id field.
     */
    @SerializedName("_id")
    @Expose
    private String id;
    /**
     * For this field the JSON key and the Java name are the same.
     */
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    @SerializedName("user_type")
    @Expose
    private String userType;
    @SerializedName("acc_type")
    @Expose
    private String accType;
    /**
     * JSON key and field name match here; an absent key reads as false.
     */
    @SerializedName("verificationStatus")
    @Expose
    private boolean verificationStatus;
    @SerializedName("deleteStatus")
    @Expose
    private boolean deleteStatus;
    @SerializedName("is_blocked")
    @Expose
    private boolean isBlocked;
    @SerializedName("is_profile_complete")
    @Expose
    private boolean isProfileComplete;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;
    /**
     * The JSON key "__v" fills this int; it is 0 when absent.
     */
    @SerializedName("__v")
    @Expose
    private int v;
    /**
     * Declared as Object, so Gson builds whatever JSON value arrives: null stays null, a string
     * becomes a String, a number a Double, and a JSON object a map.
     */
    @SerializedName("quickbloxId")
    @Expose
    private Object quickbloxId;
    /**
     * "username" is a separate key from "full_name", so the two fields can hold different values.
     */
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("about_me")
    @Expose
    private String aboutMe;
    @SerializedName("birthday")
    @Expose
    private String birthday;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("interested_in")
    @Expose
    private String interestedIn;
    /**
     * An absent key and an explicit false both end up as false here, so the two cannot be told
     * apart.
     */
    @SerializedName("have_child")
    @Expose
    private boolean haveChild;
    @SerializedName("want_child")
    @Expose
    private boolean wantChild;
    @SerializedName("i_smoke")
    @Expose
    private boolean iSmoke;
    @SerializedName("i_drink")
    @Expose
    private boolean iDrink;
    @SerializedName("live_in")
    @Expose
    private String liveIn;
    @SerializedName("citizen_of")
    @Expose
    private String citizenOf;
    /**
     * The count arrives from the server as an int; this class neither computes nor checks it.
     */
    @SerializedName("remained_requests")
    @Expose
    private int remainedRequests;
    @SerializedName("experience")
    @Expose
    private int experience;
    @SerializedName("new_match")
    @Expose
    private boolean newMatch;
    @SerializedName("new_message")
    @Expose
    private boolean newMessage;
    @SerializedName("new_clients")
    @Expose
    private boolean newClients;
    /**
     * The age is taken as sent by the server; it is not derived from birthday here.
     */
    @SerializedName("age")
    @Expose
    private int age;
    @SerializedName("profile_url")
    @Expose
    private String profileUrl;
    @SerializedName("api_link")
    @Expose
    private String apiLink;
    @SerializedName("is_approved")
    @Expose
    private boolean isApproved;
    /**
     * The field keeps the JSON key's spelling, which is why its accessors are named
     * getPaypal_email_address and setPaypal_email_address.
     */
    @SerializedName("paypal_email_address")
    @Expose
    private String paypal_email_address;

    public String getPaypal_email_address() {
        return paypal_email_address;
    }

    public void setPaypal_email_address(String paypal_email_address) {
        this.paypal_email_address = paypal_email_address;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    /**
     * The getter is named isIsProfileComplete because the field is isProfileComplete. Gson maps
     * JSON to fields, not accessors, so renaming these methods does not change parsing.
     */
    public boolean isIsProfileComplete() {
        return isProfileComplete;
    }

    public void setIsProfileComplete(boolean isProfileComplete) {
        this.isProfileComplete = isProfileComplete;
    }

    /**
     * Accessor for the value from the "is_blocked" key.
     */
    public boolean isIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public boolean isDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(boolean deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    public boolean isVerificationStatus() {
        return verificationStatus;
    }

    public void setVerificationStatus(boolean verificationStatus) {
        this.verificationStatus = verificationStatus;
    }

    public int getRemainedRequests() {
        return remainedRequests;
    }

    public void setRemainedRequests(int remainedRequests) {
        this.remainedRequests = remainedRequests;
    }

    public boolean isNewMatch() {
        return newMatch;
    }

    public void setNewMatch(boolean newMatch) {
        this.newMatch = newMatch;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    /**
     * Accessor for the value from the "is_approved" key.
     */
    public boolean isIsApproved() {
        return isApproved;
    }

    public void setIsApproved(boolean isApproved) {
        this.isApproved = isApproved;
    }

    public boolean isNewClients() {
        return newClients;
    }

    public void setNewClients(boolean newClients) {
        this.newClients = newClients;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Returns the value read from "__v".
     */
    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    /**
     * The caller must check the runtime type, because the JSON value can arrive as any of the
     * shapes noted on the field.
     */
    public Object getQuickbloxId() {
        return quickbloxId;
    }

    public void setQuickbloxId(Object quickbloxId) {
        this.quickbloxId = quickbloxId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getInterestedIn() {
        return interestedIn;
    }

    public void setInterestedIn(String interestedIn) {
        this.interestedIn = interestedIn;
    }

    public boolean isHaveChild() {
        return haveChild;
    }

    public void setHaveChild(boolean haveChild) {
        this.haveChild = haveChild;
    }

    public boolean isWantChild() {
        return wantChild;
    }

    public void setWantChild(boolean wantChild) {
        this.wantChild = wantChild;
    }

    /**
     * Named isISmoke after the iSmoke field, which reads the "i_smoke" key.
     */
    public boolean isISmoke() {
        return iSmoke;
    }

    public void setISmoke(boolean iSmoke) {
        this.iSmoke = iSmoke;
    }

    /**
     * Named isIDrink after the iDrink field, which reads the "i_drink" key.
     */
    public boolean isIDrink() {
        return iDrink;
    }

    public void setIDrink(boolean iDrink) {
        this.iDrink = iDrink;
    }

    public String getLiveIn() {
        return liveIn;
    }

    public void setLiveIn(String liveIn) {
        this.liveIn = liveIn;
    }

    public String getCitizenOf() {
        return citizenOf;
    }

    public void setCitizenOf(String citizenOf) {
        this.citizenOf = citizenOf;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getApiLink() {
        return apiLink;
    }

    public void setApiLink(String apiLink) {
        this.apiLink = apiLink;
    }

}
