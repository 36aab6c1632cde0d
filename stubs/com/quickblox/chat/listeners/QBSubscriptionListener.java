// Stand-in for the chat SDK's QBSubscriptionListener, written from the app's calls.
package com.quickblox.chat.listeners;

public interface QBSubscriptionListener {
    void subscriptionRequested(int userId);
}
