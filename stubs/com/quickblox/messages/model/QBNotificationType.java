// Stand-in for the chat SDK's QBNotificationType, written from the app's calls.
package com.quickblox.messages.model;

public enum QBNotificationType {
    /**
     * The only value here; the SDK also has EMAIL.
     */
    PUSH
}
