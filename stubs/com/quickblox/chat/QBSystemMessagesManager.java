// Stand-in for the chat SDK's QBSystemMessagesManager, written from the app's calls (plus sendSystemMessage
// for the app's DialogsManager).
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBSystemMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.server.InMemoryServer;

public class QBSystemMessagesManager {
    private final int userId;

    QBSystemMessagesManager(int userId) {
        this.userId = userId;
    }

    public void addSystemMessageListener(QBSystemMessageListener listener) {
        InMemoryServer.addSystemListener(userId, listener);
    }

    public void removeSystemMessageListener(QBSystemMessageListener listener) {
        InMemoryServer.removeSystemListener(userId, listener);
    }

    /**
     * Sends the message (with its recipient id set) from this manager's user to the system-message listeners
     * of the recipient's chat. Sets the message's id and sender. Throws IllegalStateException when this
     * manager's user is no longer logged in to chat.
     */
    public void sendSystemMessage(QBChatMessage message) {
        InMemoryServer.sendSystemMessage(userId, message);
    }
}
