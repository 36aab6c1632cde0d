/*
 * Callback asking its implementer to load its data again.
 */
package com.braredex.util.listners;

public interface OnDataReload {
    void reloadData();
}
