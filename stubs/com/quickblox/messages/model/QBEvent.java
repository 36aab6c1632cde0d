// Stand-in for the chat SDK's QBEvent, written from the app's calls (getters for reading kept events).
package com.quickblox.messages.model;

import com.quickblox.core.helper.StringifyArrayList;

public class QBEvent {
    private StringifyArrayList<Integer> userIds;
    private QBEventType type;
    private QBEnvironment environment;
    private QBNotificationType notificationType;
    private String message;

    public QBEvent() {
    }

    public void setUserIds(StringifyArrayList<Integer> userIds) {
        this.userIds = userIds;
    }

    public QBEventType getType() {
        return type;
    }

    public void setType(QBEventType type) {
        this.type = type;
    }

    public void setEnvironment(QBEnvironment environment) {
        this.environment = environment;
    }

    public void setNotificationType(QBNotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
