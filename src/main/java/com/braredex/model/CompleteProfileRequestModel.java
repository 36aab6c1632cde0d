/*
 * Carries the profile fields a user enters while completing a profile, so they can be passed
 * between Android components as a Parcelable. Callers fill it through setters. writeToParcel and
 * the Parcel constructor must handle the fields in exactly the same order, because a Parcel stores
 * values with no names. Each boolean travels as one byte, and the image map goes through Java
 * serialization.
 */
package com.braredex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class CompleteProfileRequestModel implements Parcelable {

    private String userName;
    private String state;
    /**
     * These two booleans are written after state, not next to wantChildren and smoke, and must be
     * read back at that same position.
     */
    private boolean haveChildren, drink;
    private String about, profilePicPath, videoPath;
    private String gender, interestedIn, birthday, countryLiveIn, countryCitizenOf;
    private boolean wantChildren, smoke;
    /**
     * Extra images keyed by string. HashMap is Serializable, which is how writeToParcel stores it.
     */
    private HashMap<String, String> otherImageMap;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isHaveChildren() {
        return haveChildren;
    }

    public void setHaveChildren(boolean haveChildren) {
        this.haveChildren = haveChildren;
    }

    public boolean isDrink() {
        return drink;
    }

    public void setDrink(boolean drink) {
        this.drink = drink;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getProfilePicPath() {
        return profilePicPath;
    }

    public void setProfilePicPath(String profilePicPath) {
        this.profilePicPath = profilePicPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCountryLiveIn() {
        return countryLiveIn;
    }

    public void setCountryLiveIn(String countryLiveIn) {
        this.countryLiveIn = countryLiveIn;
    }

    public String getCountryCitizenOf() {
        return countryCitizenOf;
    }

    public void setCountryCitizenOf(String countryCitizenOf) {
        this.countryCitizenOf = countryCitizenOf;
    }

    public boolean isWantChildren() {
        return wantChildren;
    }

    public void setWantChildren(boolean wantChildren) {
        this.wantChildren = wantChildren;
    }

    public boolean isSmoke() {
        return smoke;
    }

    public void setSmoke(boolean smoke) {
        this.smoke = smoke;
    }

    public HashMap<String, String> getOtherImageMap() {
        return otherImageMap;
    }

    public void setOtherImageMap(HashMap<String, String> otherImageMap) {
        this.otherImageMap = otherImageMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is userName, about, profilePicPath, videoPath, gender, interestedIn,
        // birthday, countryLiveIn, countryCitizenOf, wantChildren, smoke, state, haveChildren,
        // drink, then the map. Moving one write without moving the matching read shifts every
        // value after it.
        dest.writeString(this.userName);
        dest.writeString(this.about);
        dest.writeString(this.profilePicPath);
        dest.writeString(this.videoPath);
        dest.writeString(this.gender);
        dest.writeString(this.interestedIn);
        dest.writeString(this.birthday);
        dest.writeString(this.countryLiveIn);
        dest.writeString(this.countryCitizenOf);
        // true is written as 1 and false as 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.wantChildren ? (byte) 1 : (byte) 0);
        dest.writeByte(this.smoke ? (byte) 1 : (byte) 0);
        dest.writeString(this.state);
        dest.writeByte(this.haveChildren ? (byte) 1 : (byte) 0);
        dest.writeByte(this.drink ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.otherImageMap);
    }

    /**
     * Empty constructor for building a request field by field through the setters.
     */
    public CompleteProfileRequestModel() {
    }

    /**
     * Reads the values back in writeToParcel's order. A new field must be added at the same
     * position in both methods.
     */
    protected CompleteProfileRequestModel(Parcel in) {
        this.userName = in.readString();
        this.about = in.readString();
        this.profilePicPath = in.readString();
        this.videoPath = in.readString();
        this.gender = in.readString();
        this.interestedIn = in.readString();
        this.birthday = in.readString();
        this.countryLiveIn = in.readString();
        this.countryCitizenOf = in.readString();
        this.wantChildren = in.readByte() != 0;
        this.smoke = in.readByte() != 0;
        this.state = in.readString();
        this.haveChildren = in.readByte() != 0;
        this.drink = in.readByte() != 0;
        // Unchecked cast: the deserialized object is taken to be the HashMap that writeToParcel
        // wrote.
        this.otherImageMap = (HashMap<String, String>) in.readSerializable();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<CompleteProfileRequestModel> CREATOR = new Creator<CompleteProfileRequestModel>() {
        @Override
        public CompleteProfileRequestModel createFromParcel(Parcel source) {
            return new CompleteProfileRequestModel(source);
        }

        @Override
        public CompleteProfileRequestModel[] newArray(int size) {
            // Returns an array of the given size, with every slot null.
            return new CompleteProfileRequestModel[size];
        }
    };
}
