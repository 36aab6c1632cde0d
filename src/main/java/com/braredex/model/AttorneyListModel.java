package com.braredex.model;

/**
 * One page of AttorneyModel rows.
 */
public class AttorneyListModel extends ListModel<AttorneyModel> {
}
