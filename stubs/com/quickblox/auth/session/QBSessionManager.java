// Stand-in for the chat SDK's QBSessionManager, written from the app's calls. Listeners are told on the main
// thread when a sign-in creates a session.
package com.quickblox.auth.session;

import com.quickblox.core.server.InMemoryServer;

public class QBSessionManager {
    private static final QBSessionManager INSTANCE = new QBSessionManager();

    public interface QBSessionListener {
        void onSessionCreated(QBSession session);

        void onSessionUpdated(QBSessionParameters sessionParameters);

        void onSessionDeleted();

        void onSessionRestored(QBSession session);

        void onSessionExpired();

        void onProviderSessionExpired(String provider);
    }

    public static QBSessionManager getInstance() {
        return INSTANCE;
    }

    public void addListener(QBSessionListener listener) {
        InMemoryServer.addSessionListener(listener);
    }
}
