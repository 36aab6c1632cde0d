// Stand-in for the chat SDK's QBMessageUpdateBuilder, written from the app's calls.
package com.quickblox.chat.request;

public class QBMessageUpdateBuilder {
    private String text;
    private boolean markRead;

    public QBMessageUpdateBuilder() {
    }

    public QBMessageUpdateBuilder updateText(String text) {
        this.text = text;
        return this;
    }

    public QBMessageUpdateBuilder markRead() {
        this.markRead = true;
        return this;
    }

    public String getText() {
        return text;
    }

    public boolean isMarkRead() {
        return markRead;
    }
}
