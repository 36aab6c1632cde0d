package com.braredex.model;

import java.util.List;

/**
 * Gson model of one page of a list: its rows and the page to ask for next, which is 0 or less
 * after the last page.
 */
public class ListModel<T> {

    private List<T> list;
    private int nextPage;

    public List<T> getList() {
        return list;
    }

    public int getNextPage() {
        return nextPage;
    }
}
