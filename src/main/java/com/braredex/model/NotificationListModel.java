package com.braredex.model;

/**
 * One page of NotificationModel rows.
 */
public class NotificationListModel extends ListModel<NotificationModel> {
}
