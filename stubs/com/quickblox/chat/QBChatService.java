// Stand-in for the chat SDK's QBChatService, written from the app's calls (plus login, isLoggedIn, getUser and
// the connection listeners for the app's ChatHelper). One process holds one current chat user: logging in
// as another user switches to that user, while the users logged in before stay online and keep receiving.
package com.quickblox.chat;

import android.os.Bundle;

import com.quickblox.chat.listeners.QBSubscriptionListener;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.InMemoryServer;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.util.concurrent.CopyOnWriteArrayList;

public class QBChatService {
    private static final QBChatService INSTANCE = new QBChatService();

    private final CopyOnWriteArrayList<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    public static QBChatService getInstance() {
        return INSTANCE;
    }

    /**
     * Logs the user (found by id, or by login when the id is unset) in to chat with the password; the user
     * becomes the current one and goes online. The callback is told on the main thread; a wrong password is a
     * 401.
     */
    public void login(QBUser user, final QBEntityCallback<Void> callback) {
        QBResponseException error = null;
        try {
            // The login takes effect on the caller's thread before this method returns, and only
            // the callback waits for the main thread, while the SDK logs in on a background
            // thread.
            InMemoryServer.chatLogin(user);
        } catch (QBResponseException e) {
            error = e;
        }
        if (callback == null) {
            return;
        }
        final QBResponseException finalError = error;
        InMemoryServer.post(new Runnable() {
            @Override
            public void run() {
                if (finalError != null) {
                    callback.onError(finalError);
                } else {
                    callback.onSuccess(null, new Bundle());
                }
            }
        });
    }

    public boolean isLoggedIn() {
        return onlineUserId() != null;
    }

    /** The user logged in to chat now, or null. */
    public QBUser getUser() {
        return InMemoryServer.getKnownUser(onlineUserId());
    }

    /** Takes the current user offline; connection listeners are told the connection closed. */
    public void logout() {
        Integer userId = onlineUserId();
        if (userId != null) {
            InMemoryServer.chatLogout(userId);
            for (final ConnectionListener listener : connectionListeners) {
                InMemoryServer.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.connectionClosed();
                    }
                });
            }
        }
    }

    /** Drops every listener registered for the current user's chat. */
    public void destroy() {
        InMemoryServer.dropChannel(InMemoryServer.currentUserId());
    }

    public void enableCarbons() throws XMPPException, SmackException {
        if (!isLoggedIn()) {
            // Carbons are never turned on here; the call only checks the login, where the SDK
            // sends a request to enable them.
            throw new SmackException.NotConnectedException();
        }
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.addIfAbsent(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public QBMessageStatusesManager getMessageStatusesManager() {
        Integer userId = onlineUserId();
        return userId != null ? new QBMessageStatusesManager(userId) : null;
    }

    public QBIncomingMessagesManager getIncomingMessagesManager() {
        Integer userId = onlineUserId();
        return userId != null ? new QBIncomingMessagesManager(userId) : null;
    }

    public QBSystemMessagesManager getSystemMessagesManager() {
        Integer userId = onlineUserId();
        return userId != null ? new QBSystemMessagesManager(userId) : null;
    }

    /** Never null; the subscriptions are mutual and accepted at once, so the listener is never asked. */
    public QBRoster getRoster(QBRoster.SubscriptionMode mode, QBSubscriptionListener listener) {
        return new QBRoster(InMemoryServer.currentUserId());
    }

    /** The current user when logged in to chat, otherwise null. */
    private Integer onlineUserId() {
        Integer userId = InMemoryServer.currentUserId();
        return InMemoryServer.isOnline(userId) ? userId : null;
    }
}
