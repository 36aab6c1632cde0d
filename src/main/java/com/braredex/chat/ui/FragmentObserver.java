/*
 * Marks itself changed before each notifyObservers, so every call reaches observers.
 */
package com.braredex.chat.ui;

import java.util.Observable;

public class FragmentObserver extends Observable{
    @Override
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }
}
