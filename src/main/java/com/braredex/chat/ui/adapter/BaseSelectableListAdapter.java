/*
 * Adds item selection to the list adapter by keeping selected items in a separate list that is
 * matched by equals rather than by position. The toggle, select and clear methods each change that
 * list and refresh the view so subclasses can redraw selected rows through isItemSelected.
 */
package com.braredex.chat.ui.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseSelectableListAdapter<T> extends BaseListAdapter<T> {

    /**
     * Holds each item at most once, because both add paths check contains first.
     */
    protected List<T> selectedItems = new ArrayList<T>();

    public BaseSelectableListAdapter(Context context, List<T> list) {
        super(context, list);
    }

    public void toggleSelection(int position) {
        T item = getItem(position);
        toggleSelection(item);
    }

    /**
     * With [A] selected, toggling A gives [] and toggling B gives [A, B].
     */
    public void toggleSelection(T item) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }

        notifyDataSetChanged();
    }

    public void selectItem(int position) {
        T item = getItem(position);
        selectItem(item);
    }

    /**
     * Returns early without a refresh when the item is already selected, since nothing changed.
     */
    public void selectItem(T item) {
        if(selectedItems.contains(item)){
            return;
        }else{
            selectedItems.add(item);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so a caller's edits change the selection directly.
     */
    public Collection<T> getSelectedItems() {
        return selectedItems;
    }

    /**
     * The isEmpty check skips the item lookup and the equals scan when nothing is selected.
     */
    protected boolean isItemSelected(int position) {
        return !selectedItems.isEmpty() && selectedItems.contains(getItem(position));
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

}
