// Stand-in for the chat SDK's QBRoster, written from the app's calls (plus subscribe for the app's ChatHelper).
// A user logged in to chat is online, any other known user offline.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBRosterListener;
import com.quickblox.chat.model.QBPresence;
import com.quickblox.core.server.InMemoryServer;

public class QBRoster {
    public enum SubscriptionMode {
        mutual
    }

    private final Integer userId;

    QBRoster(Integer userId) {
        this.userId = userId;
    }

    /** Presence changes of the other users are told on the main thread while this roster's user is logged in. */
    public void addRosterListener(QBRosterListener listener) {
        InMemoryServer.addRosterListener(userId, listener);
    }

    public void removeRosterListener(QBRosterListener listener) {
        InMemoryServer.removeRosterListener(userId, listener);
    }

    /** Adds the known user to this roster's user's entries, both ways; this roster's listeners are told. */
    public void subscribe(int userId) {
        InMemoryServer.subscribe(this.userId, userId);
    }

    /** Null for an unknown user. */
    public QBPresence getPresence(int userId) {
        // Any known user's presence is given, whether or not that user is in this roster, because
        // only the asked id reaches the server. In XMPP, by contrast, presence is known only for
        // subscribed contacts.
        return InMemoryServer.getPresence(userId);
    }
}
