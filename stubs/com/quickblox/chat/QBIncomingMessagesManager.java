// Stand-in for the chat SDK's QBIncomingMessagesManager, written from the app's calls: the messages of every
// dialog of the user whose chat it belongs to.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.core.server.InMemoryServer;

public class QBIncomingMessagesManager {
    private final int userId;

    QBIncomingMessagesManager(int userId) {
        this.userId = userId;
    }

    public void addDialogMessageListener(QBChatDialogMessageListener listener) {
        InMemoryServer.addIncomingListener(userId, listener);
    }

    public void removeDialogMessageListrener(QBChatDialogMessageListener listener) {
        InMemoryServer.removeIncomingListener(userId, listener);
    }
}
