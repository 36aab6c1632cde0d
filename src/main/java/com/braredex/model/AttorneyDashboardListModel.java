package com.braredex.model;

/**
 * One page of AttorneyDashboardModel rows.
 */
public class AttorneyDashboardListModel extends ListModel<AttorneyDashboardModel> {
}
