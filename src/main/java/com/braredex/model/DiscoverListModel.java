package com.braredex.model;

/**
 * One page of DiscoverModel rows.
 */
public class DiscoverListModel extends ListModel<DiscoverModel> {
}
