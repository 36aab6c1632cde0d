package com.braredex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Gson model of a user's or an attorney's profile. The country, state, education and live/citizen
 * fields hold names. otherImageMap and videoPath only carry this session's picks to the upload
 * services, so Gson skips them.
 */
public class UserDetailModel implements Parcelable {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    private String username;
    /**
     * A String, since callers show it with toString().
     */
    private String age;
    @SerializedName("about_me")
    @Expose
    private String aboutMe;
    private String birthday;
    private String gender;
    private String interested_in;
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
    private String education;
    @SerializedName("profile_pic_1")
    @Expose
    private String profilePic1;
    @SerializedName("profile_pic_2")
    @Expose
    private String profilePic2;
    @SerializedName("profile_pic_3")
    @Expose
    private String profilePic3;
    @SerializedName("profile_pic_4")
    @Expose
    private String profilePic4;
    @SerializedName("profile_pic_5")
    @Expose
    private String profilePic5;
    @SerializedName("profile_pic_6")
    @Expose
    private String profilePic6;
    @SerializedName("video_url")
    @Expose
    private String videoUrl;
    private String videoUrlThumb;
    @SerializedName("profile_url")
    @Expose
    private String profileUrl;
    private String state;
    private String country;
    private String name_of_firm;
    private String license_no;
    private String license_photo;
    private String paypal_email_address;
    /**
     * A String, so it equals the "1".."50" entries of the experience spinner.
     */
    private String experience;
    private String quickbloxId;
    private transient HashMap<String, String> otherImageMap;
    private transient String videoPath;

    public String getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getUsername() {
        return username;
    }

    public String getAge() {
        return age;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getInterested_in() {
        return interested_in;
    }

    public boolean getHaveChild() {
        return haveChild;
    }

    public boolean getWantChild() {
        return wantChild;
    }

    public boolean getISmoke() {
        return iSmoke;
    }

    public boolean getIDrink() {
        return iDrink;
    }

    public String getLiveIn() {
        return liveIn;
    }

    public String getCitizenOf() {
        return citizenOf;
    }

    public String getEducation() {
        return education;
    }

    public String getProfilePic1() {
        return profilePic1;
    }

    public String getProfilePic2() {
        return profilePic2;
    }

    public String getProfilePic3() {
        return profilePic3;
    }

    public String getProfilePic4() {
        return profilePic4;
    }

    public String getProfilePic5() {
        return profilePic5;
    }

    public String getProfilePic6() {
        return profilePic6;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoUrlThumb() {
        return videoUrlThumb;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getName_of_firm() {
        return name_of_firm;
    }

    public String getLicense_no() {
        return license_no;
    }

    public String getLicense_photo() {
        return license_photo;
    }

    public String getPaypal_email_address() {
        return paypal_email_address;
    }

    public String getExperience() {
        return experience;
    }

    public String getQuickbloxId() {
        return quickbloxId;
    }

    public HashMap<String, String> getOtherImageMap() {
        return otherImageMap;
    }

    public void setOtherImageMap(HashMap<String, String> otherImageMap) {
        this.otherImageMap = otherImageMap;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.fullName);
        dest.writeString(this.username);
        dest.writeString(this.age);
        dest.writeString(this.aboutMe);
        dest.writeString(this.birthday);
        dest.writeString(this.gender);
        dest.writeString(this.interested_in);
        dest.writeByte(this.haveChild ? (byte) 1 : (byte) 0);
        dest.writeByte(this.wantChild ? (byte) 1 : (byte) 0);
        dest.writeByte(this.iSmoke ? (byte) 1 : (byte) 0);
        dest.writeByte(this.iDrink ? (byte) 1 : (byte) 0);
        dest.writeString(this.liveIn);
        dest.writeString(this.citizenOf);
        dest.writeString(this.education);
        dest.writeString(this.profilePic1);
        dest.writeString(this.profilePic2);
        dest.writeString(this.profilePic3);
        dest.writeString(this.profilePic4);
        dest.writeString(this.profilePic5);
        dest.writeString(this.profilePic6);
        dest.writeString(this.videoUrl);
        dest.writeString(this.videoUrlThumb);
        dest.writeString(this.profileUrl);
        dest.writeString(this.state);
        dest.writeString(this.country);
        dest.writeString(this.name_of_firm);
        dest.writeString(this.license_no);
        dest.writeString(this.license_photo);
        dest.writeString(this.paypal_email_address);
        dest.writeString(this.experience);
        dest.writeString(this.quickbloxId);
        dest.writeSerializable(this.otherImageMap);
        dest.writeString(this.videoPath);
    }

    public UserDetailModel() {
    }

    protected UserDetailModel(Parcel in) {
        this.id = in.readString();
        this.fullName = in.readString();
        this.username = in.readString();
        this.age = in.readString();
        this.aboutMe = in.readString();
        this.birthday = in.readString();
        this.gender = in.readString();
        this.interested_in = in.readString();
        this.haveChild = in.readByte() != 0;
        this.wantChild = in.readByte() != 0;
        this.iSmoke = in.readByte() != 0;
        this.iDrink = in.readByte() != 0;
        this.liveIn = in.readString();
        this.citizenOf = in.readString();
        this.education = in.readString();
        this.profilePic1 = in.readString();
        this.profilePic2 = in.readString();
        this.profilePic3 = in.readString();
        this.profilePic4 = in.readString();
        this.profilePic5 = in.readString();
        this.profilePic6 = in.readString();
        this.videoUrl = in.readString();
        this.videoUrlThumb = in.readString();
        this.profileUrl = in.readString();
        this.state = in.readString();
        this.country = in.readString();
        this.name_of_firm = in.readString();
        this.license_no = in.readString();
        this.license_photo = in.readString();
        this.paypal_email_address = in.readString();
        this.experience = in.readString();
        this.quickbloxId = in.readString();
        this.otherImageMap = (HashMap<String, String>) in.readSerializable();
        this.videoPath = in.readString();
    }

    public static final Creator<UserDetailModel> CREATOR = new Creator<UserDetailModel>() {
        @Override
        public UserDetailModel createFromParcel(Parcel source) {
            return new UserDetailModel(source);
        }

        @Override
        public UserDetailModel[] newArray(int size) {
            return new UserDetailModel[size];
        }
    };

    /**
     * Gson model of the top-level "review" summary sent with an attorney's profile.
     */
    public static class Review {

        private Float avgRating;
        private String totaluser;
        private String image1, image2, image3;

        public Float getAvgRating() {
            return avgRating;
        }

        public String getTotaluser() {
            return totaluser;
        }

        public String getImage1() {
            return image1;
        }

        public String getImage2() {
            return image2;
        }

        public String getImage3() {
            return image3;
        }
    }
}
