/*
 * Carries one attorney dashboard row between screens. Gson fills it from the server JSON, and as a
 * Parcelable it travels in a Bundle. writeToParcel writes the type, the group dialog id and the
 * two UserDetailModel people in a fixed order, which the Parcel constructor reads back.
 */
package com.braredex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one client row of the attorney dashboard: the two matched people and their
 * group chat.
 */
public class AttorneyDashboardModel implements Parcelable {

    /**
     * "user" unless the row is the "loadMore" placeholder; it is read for every row and passed on
     * as the user type.
     */
    private String type = "user";
    /**
     * Gson binds the server key grp_dialg_id to this field; with no setter, only parsing or
     * unparcelling sets it.
     */
    @SerializedName("grp_dialg_id")
    @Expose
    private String groupDialogId;
    /**
     * Both people are written as nested Parcelables, so UserDetailModel has to be Parcelable
     * itself.
     */
    private UserDetailModel crush;
    private UserDetailModel user;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroupDialogId() {
        return groupDialogId;
    }

    public UserDetailModel getCrush() {
        return crush;
    }

    public UserDetailModel getUser() {
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor.
        dest.writeString(this.type);
        dest.writeString(this.groupDialogId);
        dest.writeParcelable(this.crush, flags);
        dest.writeParcelable(this.user, flags);
    }

    public AttorneyDashboardModel() {
    }

    protected AttorneyDashboardModel(Parcel in) {
        this.type = in.readString();
        this.groupDialogId = in.readString();
        // The class loader of UserDetailModel lets the parcel rebuild the nested objects.
        this.crush = in.readParcelable(UserDetailModel.class.getClassLoader());
        this.user = in.readParcelable(UserDetailModel.class.getClassLoader());
    }

    /**
     * Android finds this static CREATOR by name to rebuild rows from a Parcel.
     */
    public static final Creator<AttorneyDashboardModel> CREATOR = new Creator<AttorneyDashboardModel>() {
        @Override
        public AttorneyDashboardModel createFromParcel(Parcel source) {
            return new AttorneyDashboardModel(source);
        }

        @Override
        public AttorneyDashboardModel[] newArray(int size) {
            return new AttorneyDashboardModel[size];
        }
    };
}
