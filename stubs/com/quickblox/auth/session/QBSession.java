// Stand-in for the chat SDK's QBSession, written from the app's calls: the session of a signed-in user.
package com.quickblox.auth.session;

public class QBSession {
    private final Integer userId;

    public QBSession(Integer userId) {
        this.userId = userId;
    }

    public Integer getUserId() {
        return userId;
    }
}
