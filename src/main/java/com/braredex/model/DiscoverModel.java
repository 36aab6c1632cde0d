/*
 * Holds one person's profile and their connection data for the discover and connection lists and
 * for ProfileFragment. Gson fills it from server JSON: @SerializedName maps snake_case keys such
 * as full_name onto camelCase fields, and the other fields bind by their own names. selected
 * changes only through setSelected. As a Parcelable it travels in a Bundle: writeToParcel and the
 * Parcel constructor handle all twenty-four fields in the same order, and CREATOR ties the two
 * together.
 */
package com.braredex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one discover or connection row: a user's profile plus the connection to them.
 * "_id" is the row's own id; user_id and attorney_id name the people.
 */
public class DiscoverModel implements Parcelable {

    /**
     * "user" unless the row is the "loadMore" placeholder; the adapter reads it for every row.
     */
    private String type = "user";
    /**
     * Selection state flipped by setSelected; it is parcelled as a byte, so it survives travel
     * through a Bundle.
     */
    private boolean selected;
    @SerializedName("_id")
    @Expose
    private String id;
    private String user_id;
    private String attorney_id;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    private String username;
    /**
     * A String, so setText shows it instead of taking it for a resource id.
     */
    private String age;
    @SerializedName("about_me")
    @Expose
    private String aboutMe;
    @SerializedName("live_in")
    @Expose
    private String liveIn;
    private String education;
    private String birthday;
    @SerializedName("want_child")
    @Expose
    private boolean wantChild;
    @SerializedName("have_child")
    @Expose
    private boolean haveChild;
    @SerializedName("i_smoke")
    @Expose
    private boolean iSmoke;
    @SerializedName("i_drink")
    @Expose
    private boolean iDrink;
    @SerializedName("profile_url")
    @Expose
    private String profileUrl;
    @SerializedName("video_url")
    @Expose
    private String videoUrl;
    private String quickbloxId;
    private String acc_type;
    private String attorney_acc_type;
    @SerializedName("dialg_id")
    @Expose
    private String dialogId;
    /**
     * The group chat dialog id is the only id here with a setter, so code can fill it after
     * parsing.
     */
    @SerializedName("grp_dialg_id")
    @Expose
    private String groupDialogId;
    /**
     * ProfileFragment offers its send-request button only when this is null or empty.
     */
    @SerializedName("req_status")
    @Expose
    private String requestStatus;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getAttorney_id() {
        return attorney_id;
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

    public String getLiveIn() {
        return liveIn;
    }

    public String getEducation() {
        return education;
    }

    public String getBirthday() {
        return birthday;
    }

    public boolean isWantChild() {
        return wantChild;
    }

    public boolean isHaveChild() {
        return haveChild;
    }

    public boolean isISmoke() {
        return iSmoke;
    }

    public boolean isIDrink() {
        return iDrink;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getQuickbloxId() {
        return quickbloxId;
    }

    public String getAcc_type() {
        return acc_type;
    }

    public String getAttorney_acc_type() {
        return attorney_acc_type;
    }

    public String getDialogId() {
        return dialogId;
    }

    public String getGroupDialogId() {
        return groupDialogId;
    }

    public void setGroupDialogId(String groupDialogId) {
        this.groupDialogId = groupDialogId;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor.
        dest.writeString(this.type);
        // Booleans are written as 1 or 0 bytes; the reader maps any non-zero byte back to true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.id);
        dest.writeString(this.user_id);
        dest.writeString(this.attorney_id);
        dest.writeString(this.fullName);
        dest.writeString(this.username);
        dest.writeString(this.age);
        dest.writeString(this.aboutMe);
        dest.writeString(this.liveIn);
        dest.writeString(this.education);
        dest.writeString(this.birthday);
        dest.writeByte(this.wantChild ? (byte) 1 : (byte) 0);
        dest.writeByte(this.haveChild ? (byte) 1 : (byte) 0);
        dest.writeByte(this.iSmoke ? (byte) 1 : (byte) 0);
        dest.writeByte(this.iDrink ? (byte) 1 : (byte) 0);
        dest.writeString(this.profileUrl);
        dest.writeString(this.videoUrl);
        dest.writeString(this.quickbloxId);
        dest.writeString(this.acc_type);
        dest.writeString(this.attorney_acc_type);
        dest.writeString(this.dialogId);
        dest.writeString(this.groupDialogId);
        dest.writeString(this.requestStatus);
    }

    /**
     * Gson uses this no-arg constructor, so field initializers run and type stays "user" when the
     * JSON has no type key.
     */
    public DiscoverModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a new field must take the
     * same position in both methods.
     */
    protected DiscoverModel(Parcel in) {
        this.type = in.readString();
        this.selected = in.readByte() != 0;
        this.id = in.readString();
        this.user_id = in.readString();
        this.attorney_id = in.readString();
        this.fullName = in.readString();
        this.username = in.readString();
        this.age = in.readString();
        this.aboutMe = in.readString();
        this.liveIn = in.readString();
        this.education = in.readString();
        this.birthday = in.readString();
        this.wantChild = in.readByte() != 0;
        this.haveChild = in.readByte() != 0;
        this.iSmoke = in.readByte() != 0;
        this.iDrink = in.readByte() != 0;
        this.profileUrl = in.readString();
        this.videoUrl = in.readString();
        this.quickbloxId = in.readString();
        this.acc_type = in.readString();
        this.attorney_acc_type = in.readString();
        this.dialogId = in.readString();
        this.groupDialogId = in.readString();
        this.requestStatus = in.readString();
    }

    /**
     * Android looks up this public static CREATOR to rebuild a DiscoverModel from a Parcel, as
     * when ProfileFragment calls getParcelable.
     */
    public static final Creator<DiscoverModel> CREATOR = new Creator<DiscoverModel>() {
        @Override
        public DiscoverModel createFromParcel(Parcel source) {
            return new DiscoverModel(source);
        }

        @Override
        public DiscoverModel[] newArray(int size) {
            return new DiscoverModel[size];
        }
    };
}
