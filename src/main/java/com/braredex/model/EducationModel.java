/*
 * Maps one education entry from JSON: the "_id" key fills id and "edu_name" fills eduName.
 */
package com.braredex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EducationModel {
    @SerializedName("_id")
    @Expose
    private String id;
    /**
     * This field is public as well as having accessors; Gson fills it through the field either
     * way.
     */
    @SerializedName("edu_name")
    @Expose
    public String eduName;

    public EducationModel() {
    }

    public String getEduName() {
        return eduName;
    }

    public void setEduName(String eduName) {
        this.eduName = eduName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
