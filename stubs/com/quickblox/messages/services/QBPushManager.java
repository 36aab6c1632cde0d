// Stand-in for the chat SDK's QBPushManager, written from the app's calls.
package com.quickblox.messages.services;

import java.util.concurrent.CopyOnWriteArrayList;

public class QBPushManager {
    private static final QBPushManager INSTANCE = new QBPushManager();

    public interface QBSubscribeListener {
        void onSubscriptionCreated();

        void onSubscriptionError(Exception e, int resultCode);

        void onSubscriptionDeleted(boolean success);
    }

    final CopyOnWriteArrayList<QBSubscribeListener> listeners = new CopyOnWriteArrayList<>();

    public static QBPushManager getInstance() {
        return INSTANCE;
    }

    public void addListener(QBSubscribeListener listener) {
        listeners.addIfAbsent(listener);
    }
}
