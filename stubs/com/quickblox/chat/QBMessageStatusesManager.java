// Stand-in for the chat SDK's message-statuses manager, written from the app's calls: delivered and read
// receipts for the messages sent by the user whose chat it belongs to.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageStatusListener;
import com.quickblox.core.server.InMemoryServer;

public class QBMessageStatusesManager {
    private final int userId;

    QBMessageStatusesManager(int userId) {
        this.userId = userId;
    }

    public void addMessageStatusListener(QBMessageStatusListener listener) {
        InMemoryServer.addStatusListener(userId, listener);
    }

    public void removeMessageStatusListener(QBMessageStatusListener listener) {
        InMemoryServer.removeStatusListener(userId, listener);
    }
}
