/*
 * Base adapter that backs a list view with a mutable list of items, where row position is both the
 * item index and its id. Each change method edits the list or swaps it for another, then calls
 * notifyDataSetChanged so the view redraws; subclasses supply getView.
 */
package com.braredex.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> objectsList;
    protected Context context;
    protected LayoutInflater inflater;

    /**
     * Starts with a new, empty ArrayList, so add and addList work at once.
     */
    public BaseListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseListAdapter(Context context, List<T> objectsList) {
        this.context = context;
        this.objectsList = objectsList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objectsList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int position) {
        return objectsList.get(position);
    }

    /**
     * Swaps in the given list object rather than copying its items, so later edits to newList show
     * in the adapter.
     */
    public void updateList(List<T> newList) {
        objectsList = newList;
        notifyDataSetChanged();
    }

    public void add(T obj) {
        objectsList.add(obj);
        notifyDataSetChanged();
    }

    /**
     * Inserts the whole batch at index 0, ahead of the existing items; with [C, D] present, adding
     * [A, B] gives [A, B, C, D].
     */
    public void addList(List<T> objList) {
        objectsList.addAll(0, objList);
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return objectsList;
    }

    /**
     * Removes only the first item equal to obj; if none matches, the list is unchanged but the
     * view is still refreshed.
     */
    public void remove(T obj) {
        objectsList.remove(obj);
        notifyDataSetChanged();
    }
}
