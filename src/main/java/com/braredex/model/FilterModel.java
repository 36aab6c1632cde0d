package com.braredex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for the discover filter (citizenOf to drink) and the attorney filter
 * (country to experienceMax). Ids are kept, not names.
 */
public class FilterModel implements Parcelable {

    private String citizenOf, education, ageMin, ageMax;
    private boolean wantChildren, smoke, drink;
    private String country, state, experienceMin, experienceMax;

    public String getCitizenOf() {
        return citizenOf;
    }

    public void setCitizenOf(String citizenOf) {
        this.citizenOf = citizenOf;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getAgeMin() {
        return ageMin;
    }

    public void setAgeMin(String ageMin) {
        this.ageMin = ageMin;
    }

    public String getAgeMax() {
        return ageMax;
    }

    public void setAgeMax(String ageMax) {
        this.ageMax = ageMax;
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

    public boolean isDrink() {
        return drink;
    }

    public void setDrink(boolean drink) {
        this.drink = drink;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getExperienceMin() {
        return experienceMin;
    }

    public void setExperienceMin(String experienceMin) {
        this.experienceMin = experienceMin;
    }

    public String getExperienceMax() {
        return experienceMax;
    }

    public void setExperienceMax(String experienceMax) {
        this.experienceMax = experienceMax;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor.
        dest.writeString(this.citizenOf);
        dest.writeString(this.education);
        dest.writeString(this.ageMin);
        dest.writeString(this.ageMax);
        dest.writeByte(this.wantChildren ? (byte) 1 : (byte) 0);
        dest.writeByte(this.smoke ? (byte) 1 : (byte) 0);
        dest.writeByte(this.drink ? (byte) 1 : (byte) 0);
        dest.writeString(this.country);
        dest.writeString(this.state);
        dest.writeString(this.experienceMin);
        dest.writeString(this.experienceMax);
    }

    public FilterModel() {
    }

    protected FilterModel(Parcel in) {
        this.citizenOf = in.readString();
        this.education = in.readString();
        this.ageMin = in.readString();
        this.ageMax = in.readString();
        this.wantChildren = in.readByte() != 0;
        this.smoke = in.readByte() != 0;
        this.drink = in.readByte() != 0;
        this.country = in.readString();
        this.state = in.readString();
        this.experienceMin = in.readString();
        this.experienceMax = in.readString();
    }

    public static final Creator<FilterModel> CREATOR = new Creator<FilterModel>() {
        @Override
        public FilterModel createFromParcel(Parcel source) {
            return new FilterModel(source);
        }

        @Override
        public FilterModel[] newArray(int size) {
            return new FilterModel[size];
        }
    };
}
