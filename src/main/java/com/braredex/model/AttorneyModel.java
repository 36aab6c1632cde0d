/*
 * Adds a write-only type to the attorney's UserDetailModel profile fields.
 */
package com.braredex.model;

/**
 * One row of the attorney list: the attorney's profile, plus the type that marks the "loadMore"
 * placeholder.
 */
public class AttorneyModel extends UserDetailModel {

    private String type;

    public void setType(String type) {
        this.type = type;
    }
}
